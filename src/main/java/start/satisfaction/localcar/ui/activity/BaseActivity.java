/*
 * Base for the app's screens. onCreate gathers the shared preference singletons, the
 * LocalCarManager and an analytics logger for subclasses. onResume registers the screen as App's
 * current activity, and onPause and onDestroy clear that only while it is still this screen. It
 * also checks location settings and Play services, showing a dialog when they are not ready, and
 * shows simple info dialogs. It owns the server-progress overlay that MyCallback drives, with a
 * timeout that hides the overlay and reports an error if no reply arrives.
 */
package start.satisfaction.localcar.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import start.satisfaction.localcar.App;
import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.preferences.OrderPreferences;
import start.satisfaction.localcar.preferences.Preferences;
import start.satisfaction.localcar.preferences.UserPreferences;
import start.satisfaction.localcar.retrofit.LocalCarManager;
import start.satisfaction.localcar.ui.dialog.ServerRequestProcessingLayout;
import start.satisfaction.localcar.ui.dialog.SimpleInfoDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Cast from getApplication, so the app's Application class must be App.
     */
    protected App application;

    /**
     * Created in onCreate on the main thread, so its posts run on the UI thread; it is nulled in
     * onDestroy.
     */
    protected Handler handler;
    /**
     * The pending overlay timeout. It is non-null only between showing the overlay and hiding it.
     */
    private Runnable hideProcessingLayout;

    // managers
    protected LocalCarManager localCarManager;

    // preferences
    protected UserPreferences userPreferences;
    protected Preferences preferences;
    protected OrderPreferences orderPreferences;

    // gui
    protected ServerRequestProcessingLayout serverRequestProcessingLayout;

    // dialogs
    private SimpleInfoDialog simpleInfoDialog;
    /**
     * Both dialogs are kept so that a repeated check dismisses the earlier one instead of stacking
     * a second dialog.
     */
    private Dialog google_services_dialog;
    private Dialog location_service_dialog;

    // analytics
    public AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) getApplication();

        handler = new Handler();

        userPreferences = UserPreferences.getInstance(this);
        preferences = Preferences.getInstance(this);
        orderPreferences = OrderPreferences.getInstance(this);

        // The same manager instance that every other activity gets.
        localCarManager = LocalCarManager.getInstance(getApplication());

        logger = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        application.notificationUtils.cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearReferences();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending post, including any overlay
        // timeout, so no runnable fires against a destroyed screen.
        clearReferences();
        super.onDestroy();

        // handlers
        handler.removeCallbacks(hideProcessingLayout);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    // вычисление высоты системной статусбар
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when no such framework dimen exists, so the method then returns
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void clearReferences() {
        Activity currActivity = application.getCurrentActivity();
        // Clears the slot only if it still holds this screen. When an old screen is destroyed
        // after a newer one has resumed, the newer one stays registered.
        if (currActivity != null && currActivity.equals(this))
            application.setCurrentActivity(null);
    }

    public boolean checkLocationServiceEnabled(boolean cancelable) {
        // On API 19 and newer the location mode setting is read, and any value other than 3 counts
        // as off. If the setting cannot be read, the stack trace is printed and the method still
        // returns true.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode != 3) {
                    showGPSDailog(cancelable);
                    return false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Older devices must list both providers. For example, a value of "gps" alone shows
            // the dialog and returns false.
            if (!locationProviders.contains("gps") || !locationProviders.contains("network")) {
                showGPSDailog(cancelable);
                return false;
            }
        }

        return true;
    }

    // запуск диалога с настройками gps
    private void showGPSDailog(boolean cancelable) {
        // Any earlier location dialog is dismissed first, so only one is on screen.
        if (location_service_dialog != null && location_service_dialog.isShowing())
            location_service_dialog.dismiss();

        // The only button opens the system location settings; the cancelable flag decides whether
        // back closes the dialog.
        location_service_dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.location_service_not_enabled)
                .setCancelable(cancelable)
                .setPositiveButton(getString(R.string.turn_on).toUpperCase(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }
                )
                .create();

        location_service_dialog.show();
    }

    // метод проверки доступности сервисов в телефоне
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (google_services_dialog != null && google_services_dialog.isShowing())
                google_services_dialog.dismiss();

            // Recoverable states get Play services' own non-cancelable dialog, with the given
            // request code for the activity result. Other states get a dialog whose only button
            // finishes this screen. Both paths return false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                google_services_dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, Constants.CONNECTION_FAILURE_RESOLUTION_REQUEST);
                google_services_dialog.setCancelable(false);
                google_services_dialog.show();
            } else {
                google_services_dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.google_services_not_supported)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.close).toUpperCase(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }
                        )
                        .create();
                google_services_dialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * **********************************************************************************************
     * WORK WITH DIALOGS
     * **********************************************************************************************
     */

    // диалог с кнопкой "ок", CANCELABLE - авто закрытие по кнопке "назад"
    @SuppressWarnings("ResourceType")
    public void showSimpleInfoDialog(String msg, boolean cancelable) {
        // SimpleInfoDialog reads these two keys from its arguments.
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putBoolean("cancelable", cancelable);
        // A dialog already on screen is dismissed so that a new message replaces it rather than
        // stacking.
        if (simpleInfoDialog != null && simpleInfoDialog.getDialog() != null && simpleInfoDialog.getDialog().isShowing())
            simpleInfoDialog.dismiss();
        simpleInfoDialog = new SimpleInfoDialog();
        simpleInfoDialog.setArguments(args);
        // State loss is allowed, so a dialog due while the screen is in the background (after
        // onSaveInstanceState) shows when it returns.
        getSupportFragmentManager().beginTransaction().add(simpleInfoDialog, "simpleInfoDialog").commitAllowingStateLoss();
    }

    /**
     * Wraps a ready-made Dialog in a fragment. setDialog must be called before showing, or
     * onCreateDialog returns null.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }

    }

    /**
     * Posts to the UI thread so it can be called from any thread. synchronized only orders the
     * posting, not the UI work itself.
     */
    public synchronized void showServerRequestProcessingLayout(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout is built once, with the first msg; later messages are ignored because
                // the same layout is reused.
                if (serverRequestProcessingLayout == null)
                    serverRequestProcessingLayout = new ServerRequestProcessingLayout(msg, BaseActivity.this);
                // Skipped while the overlay is already visible or the screen is finishing, so
                // repeated calls only restart the timeout.
                if (!serverRequestProcessingLayout.isVisible() && !isFinishing())
                    serverRequestProcessingLayout.showProcessLayout();

                // Each call replaces the pending 30 s timeout with a new one that hides the overlay
                // and shows api_error.
                if (hideProcessingLayout != null) handler.removeCallbacks(hideProcessingLayout);
                hideProcessingLayout = new Runnable() {
                    @Override
                    public void run() {
                        hideServerRequestProcessingLayout();
                        showSimpleInfoDialog(getString(R.string.api_error), true);
                    }
                };
                handler.postDelayed(hideProcessingLayout, Constants.API_CONNECTION_TIMEOUT); // прячем диалог если не обновился за 30 сек
            }
        });
    }

    public synchronized void hideServerRequestProcessingLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timeout is cancelled before hiding, so a normal reply does not trigger the
                // later api_error dialog.
                if (hideProcessingLayout != null) {
                    handler.removeCallbacks(hideProcessingLayout);
                    hideProcessingLayout = null;
                }
                if (serverRequestProcessingLayout != null) serverRequestProcessingLayout.hideProcessLayout();
            }
        });
    }

}
