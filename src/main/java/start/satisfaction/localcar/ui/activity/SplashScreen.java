/*
 * Decides the first screen after launch. On each start it needs Play Services and location to be
 * available. A user without a stored phone goes to LoginActivity for a result. The returned phone
 * is authenticated, the push registration id is sent, and the profile is loaded. A loaded profile
 * leads to WaitActivity when an order id is stored, otherwise to MainActivity. A failed profile
 * load wipes the stored user and order and returns to login, and other failures show a retry
 * dialog.
 */
package start.satisfaction.localcar.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yandex.metrica.YandexMetrica;

import retrofit.client.Response;

import start.satisfaction.localcar.App;
import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.model.User;
import start.satisfaction.localcar.retrofit.MyCallback;
import start.satisfaction.localcar.retrofit.RestCallback;
import start.satisfaction.localcar.utils.LocationProvider;

public class SplashScreen extends BaseActivity implements RestCallback {
    private Location myLocation;
    private LocationProvider locationProvider;
    private String phone;
    /**
     * Set once LoginActivity returns a phone and never reset, so each later onStart that passes
     * the checks calls auth with that phone.
     */
    private boolean isActivityGetResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        isActivityGetResult = false;
        locationProvider = new LocationProvider(getApplication());
        logger.logEvent(Constants.METRICA_SPLASH_SCREEN);
        YandexMetrica.reportEvent(Constants.METRICA_SPLASH_SCREEN);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_PHONE:
                if (resultCode == Activity.RESULT_OK) {
                    isActivityGetResult = true;
                    // The phone typed in LoginActivity is kept for auth and for the AUTH retry in
                    // showDialog.
                    phone = data.getStringExtra("phone");
                } else {
                    // Leaving login without a result closes the splash, and so the app.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If either check fails, this start makes no request and the splash stays as it is.
        if (checkPlayServices() && checkLocationServiceEnabled(false)) {

            if (!isActivityGetResult) {
                // An empty stored phone means no login has completed yet.
                if (TextUtils.isEmpty(userPreferences.getPhone())) {
                    this.startLoginActivity();
                } else {
                    myLocation = locationProvider.getLastLocation();
                    localCarManager.getProfile(myLocation, new MyCallback(SplashScreen.this, SplashScreen.this, false, Constants.SERVICE_MODE.PROFILE));
                }
            } else {
                localCarManager.auth(phone, new MyCallback(SplashScreen.this, SplashScreen.this, false, Constants.SERVICE_MODE.AUTH));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app-event tracking is turned on here and off again in onPause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startWaitActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WaitActivity.class);
        // Clearing the task means back from the next screen exits the app instead of returning to
        // the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void startMainActivity() {
        Intent intent = new Intent();
        // MainActivity uses this as its starting camera position and pin position.
        intent.putExtra("location", myLocation);
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // The result arrives in onActivityResult under REQUEST_PHONE.
        startActivityForResult(intent, Constants.REQUEST_PHONE);
    }

    /**
     * The dialog can't be dismissed without its single button, and that button repeats the request
     * for the failed mode. For a mode with no case here, pressing it only closes the dialog.
     */
    private void showDialog(String error, final Constants.SERVICE_MODE mode) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this)
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.repeat).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (mode) {
                            case AUTH:
                                localCarManager.auth(phone, new MyCallback(SplashScreen.this, SplashScreen.this, true, Constants.SERVICE_MODE.AUTH));
                                break;
                            case PROFILE:
                                new LocationProvider(getApplication());
                                break;
                            case GCM:
                                localCarManager.setRegId(preferences.getRegId(), new MyCallback(SplashScreen.this, SplashScreen.this, false, Constants.SERVICE_MODE.GCM));
                                break;
                        }
                    }
                });
        adb.show();
    }

    /* ************************************************
     ************************ REST *********************
     **************************************************/

    @Override
    public void onFailure(start.satisfaction.localcar.model.Error error, Constants.SERVICE_MODE mode) {
        switch (mode) {
            case PROFILE:
                // A null error does nothing: no wipe, no login and no dialog.
                if (error != null) {
                    // Stored user and order are dropped so the next login starts clean.
                    userPreferences.removeAll();
                    orderPreferences.removeAll();
                    startLoginActivity();
                }
                break;
            default:
                if (error != null) {
                    // AUTH and GCM failures get a retry dialog. The other modes only reach it if
                    // they report an error here.
                    showDialog(error.getText(), mode);
                }
                break;
        }
    }

    @Override
    public void onSuccess(JsonElement json, Response response, Constants.SERVICE_MODE mode) {
        switch (mode) {
            case AUTH:
                JsonObject object = (JsonObject) json;
                if (object.has("user")) {
                    User user = new Gson().fromJson(object.getAsJsonObject("user"), User.class);
                    // The first character of the server's phone is dropped before storing. For
                    // example, a 12-character value is stored as 11 characters.
                    user.setPhone(user.getPhone().substring(1));
                    userPreferences.setUser(user);
                    // This callback goes to the App object, not this activity, so its result or
                    // failure never drives navigation here.
                    localCarManager.setRegId(preferences.getRegId(), new MyCallback(SplashScreen.this.getApplication(),  (App) getApplication(), false, Constants.SERVICE_MODE.GCM));
                    myLocation = locationProvider.getLastLocation();
                    // The profile request is sent right away, without waiting for the registration
                    // id call to finish.
                    localCarManager.getProfile(myLocation, new MyCallback(SplashScreen.this, SplashScreen.this, false, Constants.SERVICE_MODE.PROFILE));
                } else {
                    // Without a "user" object the splash stays on screen with a toast and no
                    // retry.
                    Toast.makeText(this, getString(R.string.api_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case PROFILE:
                // A stored order id means an order is already in progress, so the wait screen is
                // opened instead of the map.
                if (TextUtils.isEmpty(orderPreferences.getId())) {
                    startMainActivity();
                } else {
                    startWaitActivity();
                }
                break;
            default:
                break;
        }
    }
}
