/*
 * Application subclass that sets up shared services once per process: it builds the
 * NotificationUtils that receivers reach through the app context, activates Yandex Metrica and the
 * Facebook SDK, and starts RegistrationIntentService. It tracks the visible Activity through a
 * weak reference, so other code can ask for it without keeping it alive. It also acts as the
 * RestCallback for GCM registration-id uploads, retrying each failure after a delay that grows
 * with consecutive failures and resetting on success.
 */
package start.satisfaction.localcar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.google.gson.JsonElement;
import com.yandex.metrica.YandexMetrica;

import java.lang.ref.WeakReference;

import retrofit.client.Response;

import start.satisfaction.localcar.preferences.Preferences;
import start.satisfaction.localcar.retrofit.LocalCarManager;
import start.satisfaction.localcar.retrofit.MyCallback;
import start.satisfaction.localcar.retrofit.RestCallback;
import start.satisfaction.localcar.services.RegistrationIntentService;
import start.satisfaction.localcar.utils.NotificationUtils;

public class App extends Application implements RestCallback {
    /**
     * Weak, so a finished Activity can still be garbage-collected; null means none is registered.
     */
    private WeakReference<Activity> currentActivity = null;

    public NotificationUtils notificationUtils;

    /**
     * Counts GCM failures since the last success and sets the retry exponent; only onSuccess
     * resets it.
     */
    private long expTimeoutCount = 0;
    /**
     * Created in onCreate on the main thread, so retries posted here run on the main looper.
     */
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationUtils = new NotificationUtils(getApplicationContext());
        handler = new Handler();
        YandexMetrica.activate(this, Constants.YANDEX_API_KEY);
        YandexMetrica.setTrackLocationEnabled(true);
        FacebookSdk.sdkInitialize(getApplicationContext());
        startService(new Intent(this, RegistrationIntentService.class));
    }

    public Activity getCurrentActivity() {
        // Returns null both when nothing was set and when the referenced Activity was already
        // collected.
        return currentActivity != null ? currentActivity.get() : null;
    }

    public void setCurrentActivity(Activity currentActivity) {
        if (currentActivity != null) {
            this.currentActivity = new WeakReference<>(currentActivity);
        } else {
            this.currentActivity = null;
        }
    }

    @Override
    public void onFailure(start.satisfaction.localcar.model.Error error, Constants.SERVICE_MODE service_mode) {
        switch (service_mode) {
            case GCM:
                // retry sending the registration id with a growing delay: e^n seconds, at most e^6
                // (about 7 minutes)
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry passes this App to MyCallback tagged SERVICE_MODE.GCM, so its
                        // outcome is meant to come back through the GCM cases below.
                        LocalCarManager.getInstance(App.this).setRegId(Preferences.getInstance(App.this).getRegId(), new MyCallback(App.this, App.this, false, Constants.SERVICE_MODE.GCM));
                    }
                }, (long) (1000 * Math.exp(Math.min(expTimeoutCount, 6))));
                // Incremented after posting, so the first failure waits 1000 ms (e^0), the second
                // about 2718 ms, and from the seventh on the delay stays near 403 s.
                expTimeoutCount++;
                break;
        }
    }

    @Override
    public void onSuccess(JsonElement jsonElement, Response response, Constants.SERVICE_MODE service_mode) {
        switch (service_mode) {
            case GCM:
                // Clearing the counter makes the next failure start again at one second.
                expTimeoutCount = 0;
                break;
        }
    }
}
