/*
 * The work runs on the service worker thread because GoogleCloudMessaging.register blocks on the
 * network. On IOException nothing is stored and the error is only logged, so any earlier id is
 * kept.
 */
package start.satisfaction.localcar.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.preferences.Preferences;

/**
 * Gets the push registration id from GCM and keeps it in Preferences, from where it is sent to the
 * server with setRegId after sign-in.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String reg_id = GoogleCloudMessaging.getInstance(this).register(Constants.SENDER_ID);
            // An empty or null id from register removes the stored key rather than storing it, per
            // saveStringPreference.
            Preferences.getInstance(this).setRegId(reg_id);
        } catch (IOException e) {
            Log.e(Constants.TAG, "GCM registration failed", e);
        }
    }
}
