/*
 * Checks which services MainActivity starts at launch, based on the stored
 * "prefence_last_cloud_update". If the last sync was on a past day, it starts CloudSyncService
 * with "all" and then DailyTasksService. If it was today, by StringUntil.getDateTime(), it starts
 * only DailyTasksService.
 */
package com.zalvetro.untils;

import android.content.Intent;

import com.zalvetro.CloudTest;
import com.zalvetro.catrecorder.MainActivity;
import com.zalvetro.service.CloudSyncService;
import com.zalvetro.service.DailyTasksService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MissionUntilTest extends CloudTest {

    private List<String> servicesStartedByMainActivity(String lastCloudUpdate) {
        // Written before the activity is built, so its setup reads this value.
        preferences.edit().putString("prefence_last_cloud_update", lastCloudUpdate).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> started = new ArrayList<>();
        // Drains the started-service queue in order until it returns null.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Appends " all" when the extra is true, so the list tells the full sync apart from a
            // plain start.
            started.add(intent.getComponent().getClassName() + (intent.getBooleanExtra("all", false) ? " all" : ""));
        }
        return started;
    }

    @Test
    public void mainActivityStartsTheFullSyncOnceADayAndTheDailyTasks() {
        assertEquals(Arrays.asList(CloudSyncService.class.getName() + " all", DailyTasksService.class.getName()),
                servicesStartedByMainActivity("2020/01/01 23:59"));
    }

    @Test
    public void noFullSyncAgainOnTheDayOfTheLastSync() {
        // The current time from StringUntil is stored as the last sync, so the day is the same.
        assertEquals(Arrays.asList(DailyTasksService.class.getName()), servicesStartedByMainActivity(StringUntil.getDateTime()));
    }
}
