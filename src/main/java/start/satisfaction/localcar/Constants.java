/*
 * Gathers app-wide compile-time values: the debug flag and log tag, the analytics key, intent
 * extra names, request codes, interval and timeout numbers, server and terms addresses, analytics
 * event names, and the SERVICE_MODE enum that tags each REST call. Everything is static final, so
 * changing a value means rebuilding. App reads YANDEX_API_KEY at startup and switches on
 * SERVICE_MODE in its callbacks.
 */
package start.satisfaction.localcar;

public class Constants {
    public static final boolean DEBUG = false;

    public static final String TAG = "LocalCarTag";

    public static final String YANDEX_API_KEY = "YOUR_YANDEX_METRICA_API_KEY";

    public static final String LOCATION_DATA_EXTRA = "locationDataExtra";

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final int GET_DETAILS = 101;

    public static final int UPDATE_INTERVAL = 10000;
    public static final int FASTEST_INTERVAL = 1000;
    public static final float SMALLEST_DISPLACEMENT = 10;
    public static final int UPDATE_REQUEST = 10000;

    public static final int DEFAULT_ZOOM = 16;

    public static final String SERVER_URL = "https://taxi-service.example/lite/api";

    //Metrica
    public static final String METRICA_CANCEL = "android_search_cancel";
    /**
     * Event name strings sent as analytics events; renaming one changes how those events are
     * grouped in reports from then on.
     */
    public static final String METRICA_LOGIN = "android_login";
    public static final String METRICA_LOGOUT = "android_logout";
    public static final String METRICA_NOTIFY_ACCEPT = "android_notify_accept";
    public static final String METRICA_NOTIFY_REJECT = "android_notify_reject";
    public static final String METRICA_REQUEST_CAR = "android_request_car";
    public static final String METRICA_SET_PICKUP = "android_set_pickup";
    public static final String METRICA_SPLASH_SCREEN = "android_splashscreen_shown";
    public static final String METRICA_MAIN_ACTIVITY = "android_map_shown";
    public static final String METRICA_LOGIN_ACTIVITY = "android_auth_shown";
    public static final String METRICA_WAIT_ACTIVITY = "android_notify_shown";
    public static final String METRICA_ORDER_ACTIVITY = "android_order_shown";
    public static final String METRICA_WEBVIEW_ACTIVITY = "android_webview_shown";
    public static final String METRICA_SETTINGS_ACTIVITY = "android_settings_shown";

    //GCM
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Used as a key name, not as a value.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    //time
    public static final int RANDOM_MIN = 2;
    public static final int RANDOM_MAX = 10;

    public static final int API_TIMEOUT = 15000;
    public static final int API_CONNECTION_TIMEOUT = 30000;

    public static final int WAIT = 10000;

    public static final String TERMS_URL = "http://taxi-service.example/mobile/page/103";

    /**
     * Passed with each request and handed back to the callback, so one RestCallback can tell the
     * calls apart; App only acts on GCM, and the other values fall through its switches with no
     * effect.
     */
    public static enum SERVICE_MODE {
        AUTH,
        PROFILE,
        GCM,
        ADDORDER,
        CANCEL,
        LOCATION,
        GET_DRIVERS,
        EMAIL
    }

    public static final int REQUEST_PHONE = 100;
}
