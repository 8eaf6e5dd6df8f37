package start.satisfaction.localcar.retrofit;

import com.google.gson.JsonElement;

import retrofit.client.Response;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.model.Error;

/**
 * Receives a request's result, tagged with the mode given to MyCallback; exactly one method fires
 * per reply.
 */
public interface RestCallback {
    void onSuccess(JsonElement data, Response response, Constants.SERVICE_MODE mode);

    void onFailure(Error error, Constants.SERVICE_MODE mode);
}
