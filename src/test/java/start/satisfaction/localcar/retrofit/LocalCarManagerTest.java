/*
 * Tests LocalCarManager against the server: the GCM id flow with a retried send, the guard on an
 * empty id, and the locale sent with the profile. Callbacks are MyCallback instances that wrap
 * either the app or a recording RestCallback, and answers are awaited by running the main looper.
 */
package start.satisfaction.localcar.retrofit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import start.satisfaction.localcar.AppTestCase;
import start.satisfaction.localcar.Constants;
import start.satisfaction.localcar.preferences.Preferences;
import start.satisfaction.localcar.preferences.UserPreferences;
import start.satisfaction.localcar.services.RegistrationIntentService;

public class LocalCarManagerTest extends AppTestCase {

    @Test
    public void registrationIdFromGcmIsSentAndAFailedSendIsRetriedByApp() throws Exception {
        // App starts RegistrationIntentService when it is created, so it is the first queued
        // service.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // handleIntent runs the service body synchronously on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
        String regId = Preferences.getInstance(app).getRegId();
        assertFalse(regId.isEmpty());

        String token = signIn("79123456730");
        // A stale token makes the first send fail, so the retry path runs.
        UserPreferences.getInstance(app).setToken("stale");
        LocalCarManager.getInstance(app).setRegId(regId, new MyCallback(app, app, false, Constants.SERVICE_MODE.GCM));
        // Waits until a task is scheduled later than now, meaning the retry was posted with a
        // delay.
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // The real token is restored before the retry fires, so the retry can succeed.
        UserPreferences.getInstance(app).setToken(token);
        // The first retry waits a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // At 900 ms the retry is not yet due; the sleep lets an early answer arrive, so the null
        // check proves nothing was sent too soon.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.users.get("79123456730").regId);
        // Each pass advances the clock one more second until a retry stores the id on the server.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return regId.equals(server.users.get("79123456730").regId);
        });
    }

    @Test
    public void setRegIdSendsNothingWithoutAnId() throws Exception {
        signIn("79123456731");
        MyCallbackTest.Recorder recorder = new MyCallbackTest.Recorder();
        LocalCarManager.getInstance(app).setRegId("", new MyCallback(app, recorder, false, Constants.SERVICE_MODE.GCM));
        MyCallbackTest.Recorder profile = new MyCallbackTest.Recorder();
        // The profile call goes out after setRegId, so once its answer is in and the looper
        // drained, an answer to the empty-id send would have arrived too.
        LocalCarManager.getInstance(app).getProfile(new Location(""), new MyCallback(app, profile, false, Constants.SERVICE_MODE.PROFILE));
        await(() -> profile.result != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder.result);
    }

    @Test
    public void profileLocaleIsRuOnlyForRussianRussia() throws Exception {
        signIn("79123456732");
        // Each pair is resource qualifiers and the expected locale: only language ru with region
        // RU gives "ru", while ru alone and en-US give "en".
        for (String[] qualifiersAndLocale : new String[][]{{"ru-rRU", "ru"}, {"ru", "en"}, {"en-rUS", "en"}}) {
            RuntimeEnvironment.setQualifiers(qualifiersAndLocale[0]);
            MyCallbackTest.Recorder profile = new MyCallbackTest.Recorder();
            LocalCarManager.getInstance(app).getProfile(new Location(""), new MyCallback(app, profile, false, Constants.SERVICE_MODE.PROFILE));
            await(() -> profile.result != null);
            // The qualifier string is the assertion message, naming the failing case.
            assertEquals(qualifiersAndLocale[0], qualifiersAndLocale[1], server.users.get("79123456732").device.get("locale"));
        }
    }
}
