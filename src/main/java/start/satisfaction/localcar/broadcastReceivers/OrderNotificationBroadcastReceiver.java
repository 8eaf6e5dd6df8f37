/*
 * Broadcast receiver driven by a one-shot alarm. scheduleAlarms registers a PendingIntent that
 * targets this class, stopAlarms cancels it, and onReceive decides how to show the email prompt.
 * When the alarm fires, onReceive asks App for the current Activity. A WaitActivity shows its
 * email dialog directly; any other screen, or none, gets notification id 1 with the same title and
 * text strings.
 */
package start.satisfaction.localcar.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import start.satisfaction.localcar.App;
import start.satisfaction.localcar.R;
import start.satisfaction.localcar.ui.activity.WaitActivity;

/**
 * Receives the alarm broadcasts and shows the email dialog or a notification
 */
public class OrderNotificationBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (((App) context.getApplicationContext()).getCurrentActivity() != null) {
            // Checked after the null test, because getCurrentActivity returns null when no screen
            // is registered or the Activity was collected.
            if (((App) context.getApplicationContext()).getCurrentActivity() instanceof WaitActivity) {
                ((WaitActivity) ((App) context.getApplicationContext()).getCurrentActivity()).showEmailDialog();
            } else {
                ((App) context.getApplicationContext()).notificationUtils.notify(1, context.getString(R.string.email_dialog_title), context.getString(R.string.email_dialog_text), null);
            }
        } else {
            ((App) context.getApplicationContext()).notificationUtils.notify(1, context.getString(R.string.email_dialog_title), context.getString(R.string.email_dialog_text), null);
        }
    }

    /**
     * time is a wall-clock epoch in milliseconds because the alarm uses RTC, and the alarm fires
     * 1500 ms after it; for example, time = now gives a broadcast about 1.5 s later. RTC does not
     * wake a sleeping device, so delivery can wait until it wakes. With request code 0 and
     * FLAG_UPDATE_CURRENT, calling again replaces the pending alarm rather than adding a second
     * one.
     */
    public void scheduleAlarms(Context context, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationListenerIntent = new Intent(context, OrderNotificationBroadcastReceiver.class);
        PendingIntent notificationListenerPendingIntent =
                PendingIntent.getBroadcast(context, 0, notificationListenerIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC,
                (time + 1500),
                notificationListenerPendingIntent);
    }

    public void stopAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationListenerIntent = new Intent(context, OrderNotificationBroadcastReceiver.class);
        PendingIntent notificationListenerPendingIntent =
                PendingIntent.getBroadcast(context, 0, notificationListenerIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // This works only because the Intent and request code equal those in scheduleAlarms, so
        // the system matches the same PendingIntent; changing either in one method alone breaks
        // cancellation.
        alarmManager.cancel(notificationListenerPendingIntent);
    }
}
