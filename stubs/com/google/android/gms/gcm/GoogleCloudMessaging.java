// Stand-in for GCM, Google's push service: register() gives this install's registration id, made
// once and kept on the device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String REGISTRATION_ID = "registration_id";

    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("no sender id");
        String id = store.getString(REGISTRATION_ID, null);
        if (id == null) {
            // A random UUID is used. The real register() gets the id from Google's servers.
            id = UUID.randomUUID().toString();
            store.edit().putString(REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
