/*
 * Sets reminders through MemoActivity's remind menu and its TimePickerDialog, then checks the
 * alarms made with AlarmManager. Each alarm is an ELAPSED_REALTIME_WAKEUP alarm due later today
 * or, if the time has passed, tomorrow. The neutral button on a row's dialog removes only that
 * row's alarm. When the alarm fires, it posts a notification keyed by the row id, showing the memo
 * title; tapping it opens DetailActivity on that row.
 */
package com.zalvetro.untils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.zalvetro.AppTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.DetailActivity;
import com.zalvetro.catrecorder.MemoActivity;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemoAlarmUntilTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Opens the memo screen of the row, types the title and picks "Remind me"; the time dialog is returned. */
    private TimePickerDialog remind(Item item, String title) {
        // The "table" and "id" extras name the row the memo belongs to.
        Intent intent = new Intent(app, MemoActivity.class).putExtra("table", "item").putExtra("id", item.getId());
        MemoActivity memo = Robolectric.buildActivity(MemoActivity.class, intent).setup().get();
        ((EditText) memo.findViewById(R.id.editText1)).setText(title);
        shadowOf(memo).clickMenuItem(R.id.action_remind);
        // The time dialog opened by the menu is the latest dialog.
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Sets the dialog to now plus the minutes and returns the alarm it made, with its delay from now. */
    private ShadowAlarmManager.ScheduledAlarm setAt(TimePickerDialog dialog, int minutes, long minDelay, long maxDelay) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // Only the hour and minute are set, so the seconds of now are dropped and the delay is up
        // to a minute shorter than the offset.
        dialog.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms().getScheduledAlarms();
        // The alarm just made is taken to be the last one scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = all.get(all.size() - 1);
        // Measured against elapsedRealtime, the clock this alarm type uses.
        long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertTrue("delay " + delay, delay > minDelay && delay <= maxDelay);
        return alarm;
    }

    @Test
    public void remindersFromTheMemoScreenClearByIdAndPostTheTitleThatOpensTheRow() throws Exception {
        Item first = addRecording(System.currentTimeMillis(), "In", "0911111111", 0, "");
        Item second = addRecording(System.currentTimeMillis(), "Out", "0922222222", 0, "");
        // An hour ahead is today; a minute ago has passed, so it is tomorrow.
        ShadowAlarmManager.ScheduledAlarm alarm = setAt(remind(first, "Call back Ann"), 60, 59 * 60000, 60 * 60000);
        // At 10:15:30, minus one minute sets 10:14, so the alarm is due at 10:14 the next day, 23
        // h 58 min 30 s away, inside the range of 23 to 24 hours.
        setAt(remind(second, "Pay Bob"), -1, 23 * 3600000, 24 * 3600000);
        assertEquals(2, alarms().getScheduledAlarms().size());
        // The memo screen of the second row is opened again, and its neutral button clears that
        // row's alarm.
        remind(second, "Pay Bob").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // One alarm is left, the first row's, which is then fired.
        assertEquals(1, alarms().getScheduledAlarms().size());

        alarms().fireAlarm(alarm);
        idle();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The notification is found by the row id cast to int.
        Notification notification = notifications.getNotification((int) first.getId());
        assertEquals("Call back Ann", shadowOf(notification).getContentText());
        // The intent saved in the tap's PendingIntent is used to build the detail screen, as a tap
        // would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, tap).setup().get();
        assertFalse("the detail screen found no row", detail.isFinishing());
        assertEquals("0911111111", detail.getTitle().toString());
    }
}
