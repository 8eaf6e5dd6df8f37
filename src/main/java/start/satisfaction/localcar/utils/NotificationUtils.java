/*
 * Posts and cancels system notifications through one shared builder preset with the notification
 * icon, auto-cancel and the default notification sound. Each notify call overwrites the builder's
 * intent, title and text before building, so no content carries over between calls.
 */
package start.satisfaction.localcar.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import start.satisfaction.localcar.R;
import start.satisfaction.localcar.ui.activity.SplashScreen;

public class NotificationUtils {
	
	private Context context;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager notificationManager;
	
	public NotificationUtils(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_notification)
			.setAutoCancel(true)
			.setSound(alarmSound);
	}
	
	public void notify(int notID, String alert, String body, PendingIntent pendingIntent) {
		if (pendingIntent == null) {
			// With no intent supplied, a tap opens SplashScreen; CLEAR_TOP removes activities
			// above an existing instance, and FLAG_ONE_SHOT lets the intent fire once.
			Intent notificationIntent = new Intent(context, SplashScreen.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        	pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		}
		mBuilder.setContentIntent(pendingIntent)
			.setContentTitle(alert)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
			.setContentText(body);
		// Posting with an ID already shown replaces that notification instead of adding another.
		notificationManager.notify(notID, mBuilder.build());
	}
	
	public void cancel(int notID) {
		notificationManager.cancel(notID);
	}
	
	public void cancelAll() {
		notificationManager.cancelAll();
	}
}
