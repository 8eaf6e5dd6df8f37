/*
 * Adapts Retrofit's callback to the app's RestCallback and turns the server's Global envelope into
 * either data or an Error. A status of "0" means success; any other status, or a transport
 * failure, is reported through onFailure. When built with a BaseActivity, it also shows that
 * activity's progress overlay at construction and hides it once a reply or failure arrives. The
 * mode given at construction is handed back unchanged, so one RestCallback can tell which request
 * answered.
 */
package start.satisfaction.localcar.retrofit;

import android.content.Context;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.model.Error;
import start.satisfaction.localcar.model.Global;
import start.satisfaction.localcar.ui.activity.BaseActivity;

public class MyCallback implements Callback<Global> {

    private RestCallback restCallback;
    private Context context;
    private Constants.SERVICE_MODE mode;
    /**
     * Set only when the context is a BaseActivity; otherwise startProgress and stopProgress do
     * nothing.
     */
    private BaseActivity baseActivity;

    public MyCallback(Context context, RestCallback restCallback, boolean progress, Constants.SERVICE_MODE mode) {
        this.context = context;
        this.restCallback = restCallback;
        if (context != null && context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
        }
        this.mode = mode;

        // The overlay starts when the callback is built, before the request is sent, so build it
        // right before the call.
        if (progress) startProgress();
    }

    @Override
    public void success(Global global, Response response) {
        // The overlay is hidden first, even when there is no listener or the body is null.
        stopProgress();

        if (restCallback != null && global != null) {
            // For example, status "0" passes getData() on. Status "5" with errors ["a","b"] gives
            // an Error with code "5" and text "a".
            if ("0".equals(global.getStatus())) {
                restCallback.onSuccess(global.getData(), response, mode);
            } else {
                // Only the first error text is passed on, or api_error when there is none.
                Error error = new Error();
                error.setCode(global.getStatus());
                if (global.getErrors() != null && global.getErrors().length > 0) {
                    error.setText(global.getErrors()[0]);
                } else {
                    error.setText(context.getString(R.string.api_error));
                }
                restCallback.onFailure(error, mode);
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        stopProgress();

        Error error = new Error();

        // Each failure kind maps to its own message string. The code is left unset here, unlike
        // server errors, so listeners can tell the two apart only by the code. Any other kind
        // leaves the text unset.
        if (retrofitError.getKind() == RetrofitError.Kind.CONVERSION) {
            error.setText(context.getString(R.string.conversion_error));
        } else if (retrofitError.getKind() == RetrofitError.Kind.HTTP) {
            error.setText(context.getString(R.string.http_error));
        } else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            error.setText(context.getString(R.string.no_internet));
        } else if (retrofitError.getKind() == RetrofitError.Kind.UNEXPECTED) {
            error.setText(context.getString(R.string.api_error));
        }

        if (restCallback != null) restCallback.onFailure(error, mode);
    }

    public void startProgress() {
        if (baseActivity != null) baseActivity.showServerRequestProcessingLayout(null);
    }

    public void stopProgress() {
        if (baseActivity != null) baseActivity.hideServerRequestProcessingLayout();
    }

}
