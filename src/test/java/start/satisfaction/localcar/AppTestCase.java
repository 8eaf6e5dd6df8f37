/*
 * Base class for the Robolectric tests: setUpApp prepares state before each test, and the static
 * helpers drive the main looper, call the server over HTTP, build locations, find window overlays
 * and read started activities. The server is static, so every test in the JVM run shares it with
 * its users and orders, and each test signs in a phone of its own. Singletons are reset by
 * reflection instead of a restart, so a new singleton class must be added to that list or its
 * state leaks between tests.
 */
package start.satisfaction.localcar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalCarServer;
import start.satisfaction.localcar.preferences.OrderPreferences;
import start.satisfaction.localcar.preferences.Preferences;
import start.satisfaction.localcar.preferences.UserPreferences;
import start.satisfaction.localcar.retrofit.LocalCarManager;

/**
 * Runs each test on a fresh app pointed at the API stand-in, which is started once for the run.
 * The app's process-wide singletons are dropped before each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static and created lazily, so it lives across all test classes run in one JVM.
     */
    protected static LocalCarServer server;
    protected App app;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            // Port 0 is passed and the real port is read back with getPort; the fleet file path is
            // relative to the working directory.
            server = new LocalCarServer(0, Paths.get("stubs/server/fleet.csv"));
            // post builds every request URL from this property.
            System.setProperty("server_url", "http://127.0.0.1:" + server.getPort() + "/lite/api");
        }
        // Each listed class keeps its instance in a static field of its own type, such as
        // Preferences.preferences; setting it to null makes the next getInstance build a new one.
        for (Class<?> singleton : new Class<?>[]{LocalCarManager.class, UserPreferences.class, OrderPreferences.class, Preferences.class}) {
            for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // EventBus.getDefault caches its bus in this static field; clearing it drops subscribers
        // that activities of earlier tests registered.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = (App) RuntimeEnvironment.getApplication();
        // Set before each test so code that reads LOCATION_MODE sees location turned on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** Runs the main looper until the condition holds, while answers come from the server. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 5000 ms of wall time; idle runs the tasks the main looper
        // has due while the server answers on other threads in between.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        // Reached only when 5 s pass without the condition returning true.
        fail("condition not reached");
    }

    /** Signs a phone in on the server, as the app's auth does, and stores the user as the app would. */
    protected String signIn(String phone) throws IOException {
        // Reads data.user from the auth answer; a missing field throws and so fails the test.
        JsonObject user = new JsonParser().parse(post("auth?phone=" + phone)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("user");
        UserPreferences prefs = UserPreferences.getInstance(app);
        prefs.setId(user.get("id").getAsString());
        prefs.setPhone(phone);
        prefs.setToken(user.get("token").getAsString());
        // Returned from the stored preferences, so a test can later restore exactly this value.
        return prefs.getToken();
    }

    /**
     * The call and query are appended as given with no encoding; getInputStream throws IOException
     * on an HTTP error status.
     */
    protected static String post(String callAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server_url") + "/" + callAndQuery).openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A view of an overlay the app added to the window manager itself. */
    protected static View overlayView(int id) {
        // Overlays added through a WindowManager are separate root views, not children of the
        // activity's decor view, so every root is searched and the first match wins.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /** The class name of the activity that this one started last, or null. */
    protected static String started(Activity activity) {
        // peek leaves the intent queued, so a later getNextStartedActivity still sees it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
