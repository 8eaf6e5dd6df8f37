/*
 * Gives the app one place to call the server. Callers pass only the data of the request. Each
 * method adds the phone and session token from UserPreferences, turns Location coordinates into
 * strings and starts the asynchronous call on the single API service held by its RetrofitHelper.
 * getInstance creates one instance lazily and every activity shares it. No method returns a value;
 * the result goes to the MyCallback the caller passes in.
 */
package start.satisfaction.localcar.retrofit;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import start.satisfaction.localcar.App;
import start.satisfaction.localcar.preferences.OrderPreferences;
import start.satisfaction.localcar.preferences.UserPreferences;

public class LocalCarManager {

    /**
     * Lazily created shared instance; it is never reset, so every later call gets the first one
     * built.
     */
    private static LocalCarManager manager;

    /**
     * Synchronized so two threads calling at once cannot build two managers. Only the first call's
     * argument is used, and it must be the app's App class, or the cast throws ClassCastException.
     */
    public static synchronized LocalCarManager getInstance(Application application) {
        if (manager == null) manager = new LocalCarManager((App) application);
        return manager;
    }

    /**
     * Only the application context is kept, not the caller's, so the shared instance does not hold
     * on to any one activity.
     */
    private Context context;
    private RetrofitHelper helperAPI;

    private LocalCarManager(App application) {
        context = application.getApplicationContext();
        helperAPI = new RetrofitHelper();
    }

    public void auth(String phone, MyCallback callback) {
        helperAPI.getService().auth(phone, callback);
    }

    public void setRegId(String reg_id, MyCallback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        String phone = userPreferences.getPhone();
        String token = userPreferences.getToken();
        // Unlike the other methods, this one sends nothing when the phone, token or reg_id is
        // empty. In that case the callback never fires, so an overlay started by it is only
        // cleared by BaseActivity's timeout.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(reg_id))
            helperAPI.getService().setRegId(phone, token, reg_id, callback);
    }

    public void getProfile(Location myLocation, MyCallback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        String phone = userPreferences.getPhone();
        String token = userPreferences.getToken();
        // Concatenating the double gives its default string form, for example 55.75 becomes
        // "55.75". myLocation must not be null; the same holds for the Location arguments of the
        // other methods.
        String latitude = myLocation.getLatitude() + "";
        String longitude = myLocation.getLongitude() + "";
        String appversion = getVersionName(context);
        String os = "android";
        String osversion = android.os.Build.VERSION.RELEASE;
        // Joins three Build fields with single spaces, for example device, brand and model "a b
        // c".
        String devicemodel = android.os.Build.DEVICE + " " + android.os.Build.BRAND + " " + android.os.Build.MODEL;
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id needs the READ_PHONE_STATE permission at runtime.
        String imei = mTelephonyMgr.getDeviceId();
        Locale current = context.getResources().getConfiguration().locale;
        Locale ru = new Locale("ru", "RU");
        // Locale equality compares language, country and variant, so only exactly ru_RU gives
        // "ru". For example, ru_UA or en_US both send "en".
        String locale = ru.equals(current) ? "ru" : "en";

        helperAPI.getService().getProfile(phone, token, latitude, longitude, appversion, os, osversion, devicemodel, imei, locale, callback);
    }

    public void setLocation(Location location, MyCallback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        String phone = userPreferences.getPhone();
        String token = userPreferences.getToken();
        String latitude = location.getLatitude() + "";
        String longitude = location.getLongitude() + "";
        helperAPI.getService().setLocation(phone, token, latitude, longitude, callback);
    }

    public void getFreeDrivers(Location location, MyCallback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        String phone = userPreferences.getPhone();
        String token = userPreferences.getToken();
        String latitude = location.getLatitude() + "";
        String longitude = location.getLongitude() + "";
        helperAPI.getService().getFreeDrivers(phone, token, latitude, longitude, callback);
    }

    public void addOrder(String from, String to, String price, Location myLocation, MyCallback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        String phone = userPreferences.getPhone();
        String token = userPreferences.getToken();
        String fromlatitude = myLocation.getLatitude() + "";
        String fromlongitude = myLocation.getLongitude() + "";

        helperAPI.getService().addOrder(phone, token, from, fromlatitude, fromlongitude, to, price, callback);
    }

    public void cancelOrder(MyCallback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        OrderPreferences orderPreferences = OrderPreferences.getInstance(context);
        String phone = userPreferences.getPhone();
        String token = userPreferences.getToken();
        // The order to cancel is the one saved in OrderPreferences, not a parameter, so it must be
        // stored before this is called.
        String order_id = orderPreferences.getId();
        helperAPI.getService().cancelOrder(phone, token, order_id, callback);
    }

    public void setMail(String mail, MyCallback callback) {
        UserPreferences userPreferences = UserPreferences.getInstance(context);
        String phone = userPreferences.getPhone();
        String token = userPreferences.getToken();
        helperAPI.getService().setMail(phone, token, mail, callback);
    }

    // Получение версии приложения
    private String getVersionName(Context context) {
        // Stays empty when the package lookup fails, so the server then receives an empty
        // appversion.
        String v = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            v = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return v;
    }
}
