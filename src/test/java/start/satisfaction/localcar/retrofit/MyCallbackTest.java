/*
 * Tests how MyCallback turns a parsed Global or a RetrofitError into RestCallback calls, without
 * any network: success and failure are called directly, and Recorder keeps the one string result.
 */
package start.satisfaction.localcar.retrofit;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

import start.satisfaction.localcar.AppTestCase;
import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.model.Error;
import start.satisfaction.localcar.model.Global;

public class MyCallbackTest extends AppTestCase {

    /** Remembers what MyCallback passed on, tagged with the mode. */
    static class Recorder implements RestCallback {
        /**
         * Stays null until a callback fires; the mode prefix shows which mode the callback was
         * built with.
         */
        String result;

        @Override
        public void onSuccess(JsonElement data, Response response, Constants.SERVICE_MODE mode) {
            result = mode + " " + data;
        }

        @Override
        public void onFailure(Error error, Constants.SERVICE_MODE mode) {
            result = mode + " " + error.getText();
        }
    }

    private String success(String json) {
        Recorder recorder = new Recorder();
        // A null Response is passed; these cases only read the parsed Global.
        new MyCallback(app, recorder, false, Constants.SERVICE_MODE.EMAIL).success(new Gson().fromJson(json, Global.class), null);
        return recorder.result;
    }

    private String failure(RetrofitError error) {
        Recorder recorder = new Recorder();
        new MyCallback(app, recorder, false, Constants.SERVICE_MODE.AUTH).failure(error);
        return recorder.result;
    }

    @Test
    public void statusZeroPassesDataOtherStatusPassesFirstErrorOrApiError() {
        // Status "0" passes data as JSON text, a non-zero status passes the first error, "00" is
        // not "0" and so gives api_error, and an empty errors list also gives api_error.
        assertEquals("EMAIL {\"user\":1}", success("{\"status\":\"0\",\"data\":{\"user\":1}}"));
        assertEquals("EMAIL first", success("{\"status\":\"2\",\"errors\":[\"first\",\"second\"]}"));
        assertEquals("EMAIL " + app.getString(R.string.api_error), success("{\"status\":\"00\",\"data\":{}}"));
        assertEquals("EMAIL " + app.getString(R.string.api_error), success("{\"status\":\"2\",\"errors\":[]}"));
    }

    @Test
    public void eachRetrofitErrorKindReachesTheScreenAsItsOwnMessage() {
        // One 500 response serves both the HTTP and the conversion cases.
        Response response = new Response("http://127.0.0.1/auth", 500, "Server Error", Collections.emptyList(), null);
        // Network, HTTP and conversion errors each map to their own text; an unexpected error
        // falls back to api_error.
        assertEquals("AUTH " + app.getString(R.string.no_internet), failure(RetrofitError.networkError("u", new IOException())));
        assertEquals("AUTH " + app.getString(R.string.http_error), failure(RetrofitError.httpError("u", response, null, Global.class)));
        assertEquals("AUTH " + app.getString(R.string.conversion_error),
                failure(RetrofitError.conversionError("u", response, null, Global.class, new ConversionException("bad"))));
        assertEquals("AUTH " + app.getString(R.string.api_error), failure(RetrofitError.unexpectedError("u", new RuntimeException())));
    }
}
