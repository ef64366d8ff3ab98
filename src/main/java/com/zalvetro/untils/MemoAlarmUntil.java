/*
 * Schedules and cancels one reminder notification per memo with AlarmManager. scheduleNotification
 * builds the finished notification up front and places it in a broadcast intent for
 * NotificationPublisher, which the alarm fires after the delay. The memo's database id, cast to
 * int, serves as both the notification id and the request code, so cancelNotification must be
 * given that same id.
 */
package com.zalvetro.untils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalvetro.broadcast.NotificationPublisher;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.DetailActivity;

public class MemoAlarmUntil {
	private final static String TAG = "AlarmAndNotiUntil";

	public static void scheduleNotification(Context context, String content, long dbId, int delay) {

		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, (int) dbId);
		// The notification is built now, so its text is fixed at scheduling time.
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, getNotification(context, content, dbId));
		// The id is the request code, so each memo keeps its own alarm and cancelNotification with
		// the same id finds it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) dbId, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The delay is in milliseconds on the elapsed-realtime clock, so wall-clock changes do not
		// move it; the wakeup type fires even while the device sleeps.
		long futureInMillis = SystemClock.elapsedRealtime() + delay;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
	}

	private static Notification getNotification(Context context, final String content, long dbID) {
		Notification myNoti = null;

		// Tapping the notification opens DetailActivity on the item-table row with this id. Using
		// the id as the request code keeps each memo's intent separate, and FLAG_UPDATE_CURRENT
		// refreshes its extras.
		Intent notifyIntent = new Intent(context, DetailActivity.class);
		notifyIntent.putExtra("table", "item");
		notifyIntent.putExtra("id", dbID);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Creates the PendingIntent
		PendingIntent appIntent = PendingIntent.getActivity(context, (int) dbID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Below API 11 the fields are set directly and the default sound plays; newer versions use
		// the compat builder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			myNoti = new Notification();
			myNoti.icon = R.drawable.ic_launcher;
			myNoti.flags = Notification.FLAG_AUTO_CANCEL;
			myNoti.tickerText = content;
			myNoti.defaults = Notification.DEFAULT_SOUND;
			myNoti.tickerText = content;
			myNoti.contentIntent = appIntent;

		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			myNoti = builder.setContentIntent(appIntent).setSmallIcon(R.drawable.ic_launcher).setTicker(content)
					.setAutoCancel(true).setContentTitle(context.getString(R.string.app_name)).setContentText(content)
					.build();
		}

		return myNoti;
	}

	public static void cancelNotification(Context context, int id) {
		try {
			// Pending intents match on component and request code, not extras, so this bare intent
			// finds the alarm scheduled with the same id.
			Intent notificationIntent = new Intent(context, NotificationPublisher.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			// A failure is only logged.
			Log.e(TAG, "AlarmManager update was not canceled. " + e.toString());
		}
	}

}
