/*
 * Exercises WaitActivity, the screen shown after an order is placed. Within 10000 ms of the
 * order's creation it shows a wait panel whose cancel button cancels the order on the server.
 * After that window, or when the alarm fires, it hides the panel and shows an email overlay that
 * either sends a checked address and then a thanks panel, or rejects and returns to the map.
 * placeOrder sets up each case with a chosen creation time. The last test covers the broadcast
 * receiver, which posts a notification when no WaitActivity is open.
 */
package start.satisfaction.localcar.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import server.LocalCarServer;
import start.satisfaction.localcar.AppTestCase;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.broadcastReceivers.OrderNotificationBroadcastReceiver;
import start.satisfaction.localcar.preferences.OrderPreferences;

public class WaitActivityTest extends AppTestCase {

    /** Places an order on the server for a signed-in phone and stores it as OrderActivity does. */
    private String placeOrder(String phone, long created) throws Exception {
        String token = signIn(phone);
        // The order fields travel in the query string. The address is URL-encoded, so
        // Tverskaya%201 is Tverskaya 1.
        post("addorder?phone=" + phone + "&token=" + token + "&from=Tverskaya%201&fromlatitude=55.75&fromlongitude=37.62&to=Airport&price=500");
        // get() throws if the server holds no order for this phone, which fails the test during
        // setup.
        LocalCarServer.Order order = server.orders.values().stream().filter(o -> o.user.phone.equals(phone)).findFirst().get();
        OrderPreferences prefs = OrderPreferences.getInstance(app);
        prefs.setId(order.id);
        prefs.setFrom(order.fields.get("from"));
        prefs.setLatitude(order.fields.get("latitude"));
        prefs.setLongitude(order.fields.get("longitude"));
        // The creation time comes from the caller, not from the server, so a test can place the
        // order inside or past the wait window. It is stored as a decimal string.
        prefs.setCreated("" + created);
        return order.id;
    }

    private static int visibility(WaitActivity wait, int id) {
        return wait.findViewById(id).getVisibility();
    }

    /**
     * Looks the overlay views up afresh on each call, because the overlay goes away once it is
     * handled and its views are then found as null.
     */
    private static void sendEmail(String email) {
        ((EditText) overlayView(R.id.email)).setText(email);
        overlayView(R.id.positive_btn).performClick();
    }

    @Test
    public void cancelWithinTheWaitConfirmsCancelsOnServerAndReturnsToMap() throws Exception {
        String orderId = placeOrder("79123456720", System.currentTimeMillis());
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        // Runs the posted main-looper work so the panels are settled before their visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(wait, R.id.wait_dialog));
        // Inside the window only the wait panel shows, and there is no email overlay yet.
        assertNull(overlayView(R.id.email));

        wait.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The MainActivity start and the cleared order id are checked right after idling, while
        // the server-side cancel is only awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(wait));
        assertEquals("", OrderPreferences.getInstance(app).getId());
        await(() -> server.orders.get(orderId).cancelled);
    }

    @Test
    public void alarmAfterTheWaitShowsEmailOverlayThenThanksThenMap() throws Exception {
        long created = System.currentTimeMillis();
        placeOrder("79123456721", created);
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is due at creation plus the 10000 ms wait plus 1500 ms. For example, created =
        // 1000 gives 12500.
        assertEquals(created + 10000 + 1500, alarm.triggerAtTime);

        // Sending the alarm's PendingIntent by hand plays the alarm firing without waiting for it.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(wait, R.id.wait_dialog));
        // me@example is rejected, and the empty_email error text is set on the field.
        sendEmail("me@example");
        assertEquals(app.getString(R.string.empty_email), ((EditText) overlayView(R.id.email)).getError().toString());
        sendEmail("me@example.com");
        // The thanks panel appears only after the server round trip, hence the wait. The accepted
        // address is then on the server's user.
        await(() -> visibility(wait, R.id.thanks_dialog) == View.VISIBLE);
        assertEquals("me@example.com", server.users.get("79123456721").email);
        assertNull(overlayView(R.id.email));

        // The thanks panel's ok button leaves for the map and clears the stored order id.
        wait.findViewById(R.id.ok).performClick();
        assertEquals(MainActivity.class.getName(), started(wait));
        assertEquals("", OrderPreferences.getInstance(app).getId());
    }

    @Test
    public void waitWindowIsTenSecondsFromCreation() throws Exception {
        // Created 3000 ms ago is inside the 10000 ms window, so the wait panel shows.
        placeOrder("79123456722", System.currentTimeMillis() - 3000);
        WaitActivity inWindow = Robolectric.buildActivity(WaitActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(inWindow, R.id.wait_dialog));
        inWindow.startMainActivity();

        // 10001 ms is one past the window, so the screen opens straight onto the email overlay.
        // This pins the boundary at 10000 ms.
        placeOrder("79123456722", System.currentTimeMillis() - 10001);
        WaitActivity late = Robolectric.buildActivity(WaitActivity.class).setup().get();
        assertEquals(View.GONE, visibility(late, R.id.wait_dialog));
        assertNotNull(overlayView(R.id.email));
    }

    @Test
    public void emailChecksAndRejectReturnToMap() throws Exception {
        // 20000 ms old is well past the window, so the overlay is shown at once.
        placeOrder("79123456723", System.currentTimeMillis() - 20000);
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        for (String bad : new String[]{"me.example.com", "me@example", "me @example.com"}) {
            ((EditText) overlayView(R.id.email)).setError(null);
            sendEmail(bad);
            assertNotNull(bad, ((EditText) overlayView(R.id.email)).getError());
        }
        // Rejecting returns to the map, clears the order id and sends no email to the server.
        overlayView(R.id.negative_btn).performClick();
        assertEquals(MainActivity.class.getName(), started(wait));
        assertEquals("", OrderPreferences.getInstance(app).getId());
        assertNull(server.users.get("79123456723").email);
    }

    @Test
    public void alarmWithoutWaitScreenPostsNotificationThatOpensSplash() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An explicit broadcast to the receiver, with no WaitActivity open, makes it post a
        // notification.
        app.sendBroadcast(new Intent(app, OrderNotificationBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.email_dialog_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.email_dialog_text), notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens SplashScreen, which, as SplashScreenTest shows, sends a
        // user with a stored order on to WaitActivity.
        assertEquals(SplashScreen.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening SettingsActivity removes the posted notification, and a later broadcast posts
        // exactly one again.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        app.sendBroadcast(new Intent(app, OrderNotificationBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
