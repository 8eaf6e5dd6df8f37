// Stand-in for the Yandex AppMetrica analytics SDK: sends nothing, logs each call.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    public static void activate(Context context, String apiKey) {
        Log.i(TAG, "activate");
    }

    public static void setTrackLocationEnabled(boolean enabled) {
        Log.i(TAG, "setTrackLocationEnabled " + enabled);
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "reportEvent " + eventName);
    }
}
