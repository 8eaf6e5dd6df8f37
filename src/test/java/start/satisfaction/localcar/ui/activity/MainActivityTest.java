/*
 * Drives MainActivity and the screens it opens against the server: the first location fix, driver
 * polling, the pickup to order to wait flow, OrderActivity's error and timeout handling, and
 * logout. Fixes are simulated through the LocationManager shadow, geocoding results are posted
 * straight on EventBus, and queued services and activities are built by hand from their intents.
 * Each test signs in its own phone, since the server's users persist across tests.
 */
package start.satisfaction.localcar.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.LocalCarServer;
import start.satisfaction.localcar.AppTestCase;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.model.Address;
import start.satisfaction.localcar.preferences.OrderPreferences;
import start.satisfaction.localcar.preferences.UserPreferences;
import start.satisfaction.localcar.services.FetchAddressIntentService;

public class MainActivityTest extends AppTestCase {

    private static GoogleMap mapOf(BaseActivity activity) {
        // A one-element array lets the lambda store the map; idle runs the queued getMapAsync
        // callback, so null means the map never became ready.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Posts a geocoding result as FetchAddressIntentService does when it finds an address. */
    private static void postAddress(String line) {
        android.location.Address found = new android.location.Address(Locale.getDefault());
        found.setAddressLine(0, line);
        Address event = new Address();
        event.setAddress(found);
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity openMap(Location location) {
        Intent intent = new Intent(app, MainActivity.class);
        // Without a location extra the map opens with no fix, leaving the first fix to the
        // LocationManager.
        if (location != null) intent.putExtra("location", location);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void firstFixMovesMapGeocodesPinAndShowsFreeDrivers() throws Exception {
        signIn("79123456710");
        MainActivity main = openMap(null);
        GoogleMap map = mapOf(main);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location(55.7512, 37.6184));
        // A second of looper time lets the app handle the fix and send it to the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LocalCarServer.User user = server.users.get("79123456710");
        // The latitude must reach the server both in the user record and in the device data.
        await(() -> "55.7512".equals(user.latitude) && "55.7512".equals(user.device.get("latitude")));
        assertEquals(55.7512, map.getCameraPosition().target.latitude, 1e-9);

        shadowOf(app).getNextStartedService(); // the push registration App starts
        Intent geocoding = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), geocoding.getComponent().getClassName());
        // The lookup finds nothing here, so the service posts no_address_found, which the map
        // shows as a toast.
        Robolectric.buildIntentService(FetchAddressIntentService.class, geocoding).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_address_found), ShadowToast.getTextOfLatestToast());

        postAddress("Tverskaya 1");
        // Marker 0 is the pin; alpha 0 hides the marker itself while its info window shows the
        // address.
        Marker pin = map.getMarkers().get(0);
        assertEquals("Tverskaya 1", pin.getTitle());
        assertEquals(0, pin.getAlpha(), 0);
        assertTrue(pin.isInfoWindowShown());

        // Asked directly to compare with what the app drew; each driver has one "latitude" key, so
        // five drivers split the text into six parts and the count is 5.
        String answer = post("getFreeDrivers?phone=79123456710&token=" + user.token + "&latitude=55.7512&longitude=37.6184");
        await(() -> map.getMarkers().size() > 1);
        List<Marker> drivers = map.getMarkers().subList(1, map.getMarkers().size());
        assertEquals(5, drivers.size());
        assertEquals(drivers.size(), answer.split("latitude").length - 1);
        for (Marker driver : drivers) {
            assertEquals(R.drawable.cars, driver.getIcon().getResourceId());
            // Each marker position must appear verbatim in the answer, so the doubles' text form
            // must match the server's strings.
            assertTrue(answer.contains("{\"latitude\":\"" + driver.getPosition().latitude + "\",\"longitude\":\"" + driver.getPosition().longitude + "\"}"));
        }
        TextView approximate = (TextView) main.findViewById(R.id.approximate);
        assertEquals(View.VISIBLE, approximate.getVisibility());
        // The hint label must start with the approximate text resource.
        assertTrue(approximate.getText().toString().startsWith(app.getString(R.string.approximate)));
    }

    @Test
    public void driversArePolledEveryTenSecondsAndFindMeAsksForANewFix() throws Exception {
        signIn("79123456711");
        MainActivity main = openMap(location(59.9343, 30.3351));
        GoogleMap map = mapOf(main);
        // Three markers: the pin and the drivers found near this fix.
        await(() -> map.getMarkers().size() == 3);
        // One driver marker is removed, so regaining three after 10 s shows the poll redrew the
        // drivers.
        map.getMarkers().get(1).remove();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> map.getMarkers().size() == 3);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location(59.9343, 30.3351));
        shadowOf(Looper.getMainLooper()).idle();
        // After a fix the app stops listening for updates; find_me registers a listener again.
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
        main.findViewById(R.id.find_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void pickupOpensOrderWhoseAnswerIsStoredAndOpensWaitScreen() throws Exception {
        signIn("79123456712");
        MainActivity main = openMap(location(55.75, 37.62));
        mapOf(main);
        postAddress("Tverskaya 1");

        main.findViewById(R.id.set_pickup_location).performClick();
        // The pickup button starts OrderActivity for a result, carrying the geocoded line as from.
        Intent orderIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup().get();
        assertEquals("Tverskaya 1", ((EditText) order.findViewById(R.id.from)).getText().toString());
        ((EditText) order.findViewById(R.id.to)).setText("Airport");
        ((EditText) order.findViewById(R.id.price)).setText("500");
        order.findViewById(R.id.order).performClick();
        // The processing overlay is up while the order request runs and is gone once the screen
        // finishes.
        assertNotNull(overlayView(R.id.message));

        await(order::isFinishing);
        assertNull(overlayView(R.id.message));
        // The stored order id keys the server's order, showing the answer was saved locally.
        LocalCarServer.Order placed = server.orders.get(OrderPreferences.getInstance(app).getId());
        assertEquals("Airport", placed.fields.get("to"));
        assertEquals("55.75", placed.fields.get("latitude"));
        // Feeding the order result back to the map makes it start WaitActivity.
        shadowOf(main).receiveResult(orderIntent, Activity.RESULT_OK, shadowOf(order).getResultIntent());
        assertEquals(WaitActivity.class.getName(), started(main));
    }

    @Test
    public void orderErrorIsToastedAndUnansweredRequestShowsApiErrorAfter30s() throws Exception {
        signIn("79123456713");
        Intent intent = new Intent(app, OrderActivity.class).putExtra("location", location(55.75, 37.62));
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity order = controller.get();
        order.findViewById(R.id.order).performClick();
        // An order with empty fields is refused; the refusal text is toasted and the screen stays
        // open.
        await(() -> "Fill in from, to and price".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isFinishing());

        // Two overlapping requests, both answered: no timeout is left to show the error.
        order.showServerRequestProcessingLayout(null);
        order.showServerRequestProcessingLayout(null);
        order.hideServerRequestProcessingLayout();
        // Thirty seconds of looper time passes the timeout; no simpleInfoDialog means none was
        // left pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(order.getSupportFragmentManager().findFragmentByTag("simpleInfoDialog"));

        // The timeout fires while the screen is in the background, after its state was saved.
        order.showServerRequestProcessingLayout(null);
        // State is saved before the timeout fires, so the dialog cannot be shown at once and must
        // appear after the screen resumes.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The overlay is removed even while the screen is stopped.
        assertNull(overlayView(R.id.message));
        controller.restart().resume();
        View message = ((android.support.v4.app.DialogFragment) order.getSupportFragmentManager().findFragmentByTag("simpleInfoDialog"))
                .getDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.api_error), ((TextView) message).getText().toString());
    }

    @Test
    public void settingsLogsOutToSplashScreen() throws Exception {
        signIn("79123456714");
        // A stored order id makes the clearing on logout visible below.
        OrderPreferences.getInstance(app).setId("42");
        MainActivity main = openMap(location(55.75, 37.62));
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.logout).performClick();

        Intent splash = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // A bitwise test, since the intent also carries other flags.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Cleared values read back as empty strings, not null.
        assertEquals("", UserPreferences.getInstance(app).getPhone());
        assertEquals("", OrderPreferences.getInstance(app).getId());
    }
}
