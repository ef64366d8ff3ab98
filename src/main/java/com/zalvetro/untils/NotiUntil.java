/*
 * Posts and removes the app's own notifications through NotificationManager under three fixed ids:
 * ongoing, normal and warning. Each kind therefore replaces the earlier notification of the same
 * kind. Each posting method opens the given activity when tapped, using flags that start it in a
 * new, cleared task. Each also branches on API 11, filling a raw Notification below it and using
 * the compat builder from it on.
 */
package com.zalvetro.untils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalvetro.db.Constant;

import java.util.Date;

public class NotiUntil {
	/**
	 * Notification ids; posting again under an id replaces the notification shown under it.
	 */
	public static final int ONGOING_ID=2;
	public static final int NORMAL=1;
	public static final int WARNING=3;
	
	public static void setNotiOngoing(Context context, int smallIcon,final String contentTitle,final String contentText,
			@SuppressWarnings("rawtypes") Class activity) {
		NotificationManager notificationManager=(NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(context, activity);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Creates the PendingIntent
		PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Notification myNoti = new Notification();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			myNoti.icon = smallIcon;
			// Below API 11 the raw fields are set: ongoing flag, ticker and default sound.
			myNoti.flags = Notification.FLAG_ONGOING_EVENT;
			myNoti.tickerText = contentText;
			myNoti.defaults = Notification.DEFAULT_SOUND;

		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			myNoti = builder.setContentIntent(appIntent).setSmallIcon(smallIcon).setTicker(contentText)
					.setWhen(new Date().getTime()).setAutoCancel(false).setContentTitle(contentTitle)
					.setContentText(contentText).build();
			// Assigning flags replaces every flag the builder set with FLAG_ONGOING_EVENT alone,
			// so the user cannot swipe it away and it stays until cancelNotiOngoing.
			myNoti.flags = Notification.FLAG_ONGOING_EVENT;
		}
		
		notificationManager.notify(ONGOING_ID, myNoti);
	}
	
	public static void setNotiType(Context context, int smallIcon,final String contentTitle,final String contentText, 
			@SuppressWarnings("rawtypes") Class activity) {
		NotificationManager notificationManager=(NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		
		Intent notifyIntent = new Intent(context, activity);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Creates the PendingIntent
		PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent,0);
		Notification myNoti = new Notification();

		// The second tickerText assignment wins, so the ticker shows contentText.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			myNoti.icon = smallIcon;
			myNoti.flags = Notification.FLAG_AUTO_CANCEL;
			myNoti.tickerText = contentTitle;
			myNoti.defaults = Notification.DEFAULT_SOUND;
			myNoti.tickerText = contentText;
			myNoti.contentIntent = appIntent;

		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			// Auto-cancel removes the notification once it is tapped.
			myNoti = builder.setContentIntent(appIntent).setSmallIcon(smallIcon).setTicker(contentText)
					.setWhen(new Date().getTime()).setAutoCancel(true).setContentTitle(contentTitle)
					.setContentText(contentText).build();

		}

		notificationManager.notify(NORMAL, myNoti);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setNotiWARNING(Context context, int smallIcon,final String contentTitle,final String contentText, 
			@SuppressWarnings("rawtypes") Class activity) {
		NotificationManager notificationManager=(NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		
		Intent notifyIntent;
		// From API 11 the intent comes from makeRestartActivityTask, but the setFlags call below
		// replaces its flags, so both branches end up with the same four flags.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notifyIntent = new Intent(context, activity);
		}else{
			notifyIntent = Intent.makeRestartActivityTask(new ComponentName(context,activity));
		}

		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Extra keyed by MESSAGE_RECORDING_NOT_WORKING with the value "yes", readable by the
		// opened activity.
		notifyIntent.putExtra(Constant.MESSAGE_RECORDING_NOT_WORKING, "yes");
		// Creates the PendingIntent
		PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent,0);
		Notification myNoti = new Notification();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			myNoti.icon = smallIcon;
			myNoti.flags = Notification.FLAG_AUTO_CANCEL;
			myNoti.tickerText = contentTitle;
			myNoti.defaults = Notification.DEFAULT_SOUND;
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			myNoti = builder.setContentIntent(appIntent).setSmallIcon(smallIcon).setTicker(contentText)
					.setWhen(new Date().getTime()).setAutoCancel(true).setContentTitle(contentTitle)
					.setContentText(contentText).build();
		}

		// Posted under id 3, which neither cancel method below touches.
		notificationManager.notify(WARNING, myNoti);
	}
	
	/**
	 * Removes the ongoing notification, which the user cannot swipe away.
	 */
	public static void cancelNotiOngoing(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ONGOING_ID);
	}
	
	/**
	 * Removes only the normal notification, id 1.
	 */
	public static void cancelNoti(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NORMAL);
	}
}
