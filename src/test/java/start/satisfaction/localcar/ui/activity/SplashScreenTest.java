/*
 * Drives SplashScreen under Robolectric through each way out of the launch screen: a location-off
 * dialog, a round trip through LoginActivity by result intent, a network-error dialog whose button
 * retries, a returning user's profile fetch, routing to WaitActivity for a stored order, and the
 * wipe after a profile error. Tests that need a known user call signIn before building a fresh
 * SplashScreen. Outcomes are checked against the preferences singletons and the users recorded by
 * the shared server object.
 */
package start.satisfaction.localcar.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.satisfaction.localcar.AppTestCase;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.preferences.OrderPreferences;
import start.satisfaction.localcar.preferences.Preferences;
import start.satisfaction.localcar.preferences.UserPreferences;
import start.satisfaction.localcar.services.RegistrationIntentService;

public class SplashScreenTest extends AppTestCase {

    /**
     * Reads the text of the most recently shown dialog from the platform message view that
     * AlertDialog fills. If no dialog was shown, getLatestDialog gives null and this fails with a
     * NullPointerException.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherIsSplashScreenWhichAsksToTurnOnLocation() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to SplashScreen, so this test covers the
        // app's real entry point.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        // Location is switched off before the activity is built, and the dialog is expected as
        // soon as setup() returns.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

        assertEquals(app.getString(R.string.location_service_not_enabled), dialogMessage());
        // No activity was started for a result, so the login screen is held back while location is
        // off.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    @Test
    public void signInStoresUserSendsRegIdAndOpensMap() throws Exception {
        // Runs the next service the application has queued as started, so a registration id exists
        // before sign-in. The final check compares that stored id with the server's copy.
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // SplashScreen opened LoginActivity for a result. The same intent builds the login screen
        // and later addresses the reply.
        Intent loginIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText("(912) 345-67-01");
        // The formatted entry "(912) 345-67-01" has the digits 9123456701, and it is expected to
        // be stored as 79123456701, with a leading 7.
        login.findViewById(R.id.sign_in).performClick();
        assertTrue(login.isFinishing());

        // The activity is paused and stopped before the result arrives and restarted after, which
        // reproduces the lifecycle around a real activity result that receiveResult alone would
        // skip.
        controller.pause().stop();
        shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        controller.restart().resume();

        // MainActivity is started asynchronously, so the test waits for it instead of checking at
        // once.
        await(() -> MainActivity.class.getName().equals(started(splash)));
        assertEquals("79123456701", UserPreferences.getInstance(app).getPhone());
        // The server-side user, keyed by the normalised phone, must hold the same registration id
        // the app stored.
        await(() -> Preferences.getInstance(app).getRegId().equals(server.users.get("79123456701").regId));
    }

    @Test
    public void cancellingLoginClosesTheApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent loginIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        // A cancelled login with no data makes the launcher activity finish, which closes the app.
        shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void authNetworkErrorShowsDialogWhoseButtonRepeatsTheCall() throws Exception {
        String serverUrl = System.getProperty("server_url");
        // Nothing normally listens on port 1 of the loopback address, so every call fails with a
        // connection error. The old value is restored in finally so later tests reach the server
        // again.
        System.setProperty("server_url", "http://127.0.0.1:1/lite/api");
        try {
            ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
            SplashScreen splash = controller.get();
            Intent loginIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
            controller.pause().stop();
            // The login reply is fed in directly with a phone extra, without running
            // LoginActivity.
            shadowOf(splash).receiveResult(loginIntent, Activity.RESULT_OK, new Intent().putExtra("phone", "79123456702"));
            controller.restart().resume();

            // One dialog means the failed call was reported. Pressing the positive button retries,
            // and the second failure shows a second dialog.
            await(() -> ShadowDialog.getShownDialogs().size() == 1);
            assertEquals(app.getString(R.string.no_internet), dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> ShadowDialog.getShownDialogs().size() == 2);
        } finally {
            System.setProperty("server_url", serverUrl);
        }
    }

    @Test
    public void returningUserGetsProfileAndOpensMap() throws Exception {
        // The phone is signed in before launch, so this SplashScreen starts as a returning user.
        signIn("79123456703");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        await(() -> MainActivity.class.getName().equals(started(splash)));
        // Fetching the profile also reports the device, whose os field the server records as
        // android.
        assertEquals("android", server.users.get("79123456703").device.get("os"));
    }

    @Test
    public void storedOrderIdOpensWaitScreen() throws Exception {
        signIn("79123456704");
        // Any non-empty stored order id, here 42, sends the splash to WaitActivity instead of
        // MainActivity.
        OrderPreferences.getInstance(app).setId("42");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        await(() -> WaitActivity.class.getName().equals(started(splash)));
    }

    @Test
    public void profileErrorWipesUserAndOrderAndAsksForPhoneAgain() throws Exception {
        signIn("79123456705");
        // The token is overwritten so that the profile request is expected to fail.
        UserPreferences.getInstance(app).setToken("stale");
        OrderPreferences.getInstance(app).setId("42");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // peek leaves the started activity in the queue for the next line to take.
        await(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Both wiped values read back as empty strings.
        assertEquals("", UserPreferences.getInstance(app).getPhone());
        assertEquals("", OrderPreferences.getInstance(app).getId());
    }
}
