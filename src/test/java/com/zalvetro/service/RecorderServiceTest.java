/*
 * Drives RecorderService through calls simulated by the CallTest helpers and checks the result in
 * three places: the rows in recent(), the files in the folder from StorePathUntil.getSetPath, and
 * the notice text. The cases cover a number on the ignore list, a connected Bluetooth headset with
 * the reject preference on and off, a missing RECORD_AUDIO permission, the record preference off,
 * and the detail screen started after a call.
 */
package com.zalvetro.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zalvetro.CallTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.DetailActivity;
import com.zalvetro.db.Item;
import com.zalvetro.untils.StorePathUntil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecorderServiceTest extends CallTest {

    private boolean storageEmpty() {
        // File.list() gives null when the folder does not exist, so a missing folder also counts
        // as empty.
        String[] files = new File(StorePathUntil.getSetPath(app, preferences)).list();
        return files == null || files.length == 0;
    }

    @Test
    public void ignoredNumberGetsOnlyTheNoticeAndTheNextCallIsRecorded() {
        // Only the phone is set; adding the row to the "ignore" table puts that number on the
        // ignore list.
        Item ignore = new Item();
        ignore.setPhone("0911000111");
        itemDAO.insertOther(ignore, "ignore");

        incomingCall("0911000111");
        assertTrue(recent().isEmpty());
        assertTrue(storageEmpty());
        assertEquals(app.getString(R.string.ignore_recorder), text(notice));

        // A different number right after is recorded, so the ignore applied only to the listed
        // number.
        outgoingCall("0922000222");
        assertEquals("0922000222", recent().get(0).getPhone());
    }

    @Test
    public void connectedHeadsetStopsRecordingOnlyWhileRejectBluetoothIsOn() {
        // Robolectric's adapter now reports the headset profile as connected for the rest of the
        // test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);

        incomingCall("0911000111");
        assertTrue(recent().isEmpty());
        assertTrue(storageEmpty());
        assertEquals(app.getString(R.string.bt_unenable_descrip), text(notice));

        preferences.edit().putBoolean("prefence_is_reject_bt", false).commit();
        // The headset is still connected, but with prefence_is_reject_bt false the same call now
        // gives one row.
        incomingCall("0911000111");
        assertEquals(1, recent().size());
    }

    @Test
    public void nothingIsRecordedWithoutPermissionOrWithRecordCallsOff() {
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0911000111");
        // The service field is null right after ringing, so the service did not stay up without
        // the permission.
        assertNull("service stopped", service);
        // The rest of the call is still sent, to show that nothing is recorded later either.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(recent().isEmpty());

        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The permission is back, so only the record preference blocks this call.
        preferences.edit().putBoolean("prefence_is_record", false).commit();
        incomingCall("0911000111");
        assertTrue(recent().isEmpty());
        assertTrue(storageEmpty());
    }

    @Test
    public void detailOfTheNewRowOpensAfterTheCallWhenAsked() {
        preferences.edit().putBoolean("prefence_is_after_detail", true).commit();
        incomingCall("0911000111");

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull(shown);
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, shown).setup();
        assertFalse(detail.get().isFinishing());
        // The detail screen shows the caller's number as its title and does not finish, so the
        // started intent pointed at the new row.
        assertEquals("0911000111", detail.get().getTitle().toString());
        detail.destroy();
    }
}
