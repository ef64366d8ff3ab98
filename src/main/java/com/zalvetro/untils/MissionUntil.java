/*
 * Starts the app's background work: a full cloud sync when the last recorded cloud update is not
 * from today, then DailyTasksService in every case.
 */
package com.zalvetro.untils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvetro.service.CloudSyncService;
import com.zalvetro.service.DailyTasksService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MissionUntil {

	private final static String TAG = "AlarmUntil";
	
	@SuppressLint("SimpleDateFormat")
	public static void startMission(SharedPreferences preferences, Context context) {
		boolean isSync = false;
		// With no stored date (never synced) no sync is started here.
		String lastUpdateDate = preferences.getString("prefence_last_cloud_update", null);

		if (lastUpdateDate != null) {
			// The stored value must match this pattern; if it cannot be parsed, the error is
			// logged and the sync is skipped.
			SimpleDateFormat formate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			try {
				isSync = !StringUntil.isSameDay(formate.parse(lastUpdateDate).getTime(), new Date().getTime());

				if (isSync) {
					Intent syncIntent = new Intent(context, CloudSyncService.class);
					// all=true is passed through CloudSyncService to the chosen cloud manager.
					syncIntent.putExtra("all", true);
					context.startService(syncIntent);
				}else{
					Log.i(TAG, "Today synced done.");
				}

			} catch (ParseException e) {

				e.printStackTrace();
			}
		}

		context.startService(new Intent(context,DailyTasksService.class));
	}

}
