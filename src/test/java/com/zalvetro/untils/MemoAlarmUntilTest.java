package com.zalvetro.untils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.zalvetro.AppTest;
import com.zalvetro.catrecorder.DetailActivity;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MemoAlarmUntilTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, int id) {
        alarms().fireAlarm(alarm);
        idle();
        return notifications().getNotification(id);
    }

    @Test
    public void dueAlarmPostsTheMemoThatOpensItsRow() throws Exception {
        Item item = addRecording(System.currentTimeMillis(), "In", "0911111111", 0, "Call back");
        MemoAlarmUntil.scheduleNotification(app, "Call back Ann", item.getId(), 60000);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        Notification notification = fire(alarm, (int) item.getId());
        assertEquals("Call back Ann", shadowOf(notification).getContentText());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, tap).setup().get();
        assertFalse("the detail screen found no row", detail.isFinishing());
        assertEquals("0911111111", detail.getTitle().toString());
    }

    @Test
    public void eachMemoKeepsItsAlarmUntilCancelledById() {
        MemoAlarmUntil.scheduleNotification(app, "first", 1, 60000);
        MemoAlarmUntil.scheduleNotification(app, "second", 2, 120000);
        assertEquals(2, alarms().getScheduledAlarms().size());

        MemoAlarmUntil.cancelNotification(app, 2);
        assertEquals(1, alarms().getScheduledAlarms().size());
        Notification first = fire(alarms().peekNextScheduledAlarm(), 1);
        assertEquals("first", shadowOf(first).getContentText());
        assertEquals(1L, shadowOf(first.contentIntent).getSavedIntent().getLongExtra("id", 0));
        assertNull(notifications().getNotification(2));
    }
}
