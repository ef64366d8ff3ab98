package com.zalvetro.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvetro.db.Constant;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.untils.StringUntil;
import com.zalvetro.untils.TrashcanUntil;

import java.util.Date;

/**
 * Started by MissionUntil: runs the daily tasks, once a day, then stops.
 */
public class DailyTasksService extends Service {
    private final String TAG = "DailyTasksService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long lastUpdate = preferences.getLong(Constant.PREFENCE_LAST_TRASHCAN_UPDATE, 0);
        // deleteExpired stores the time of its run under this key.
        if (!StringUntil.isSameDay(lastUpdate, new Date().getTime())) {
            TrashcanUntil.deleteExpired(this, new ItemDAO(this), preferences);
        } else {
            Log.i(TAG, "Today's tasks done.");
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
