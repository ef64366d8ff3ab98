/*
 * Plays call sequences through the receivers with the main screen open and checks the rows, files,
 * list and notification they produce.
 */
package com.zalvetro.broadcast;

import android.support.v7.widget.RecyclerView;

import com.zalvetro.CallTest;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.MainActivity;
import com.zalvetro.db.Item;
import com.zalvetro.untils.NotiUntil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhoneStateReceiverTest extends CallTest {

    @Test
    public void incomingAndOutgoingCallsAreRecordedAndListed() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first fragment's list, watched for the new recordings to appear.
        final RecyclerView list0 = main.get().getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.recyclerView);

        incomingCall("0912345678");
        outgoingCall("0287654321");

        // Newest first: the outgoing call is row 0.
        List<Item> rows = recent();
        assertEquals(2, rows.size());
        check(rows.get(1), "In", "0912345678");
        check(rows.get(0), "Out", "0287654321");
        // Polled rather than asserted once, so the list may update after the calls return.
        waitFor(() -> list0.getAdapter().getItemCount() == 2);
        assertEquals("2 new recording", posted(NotiUntil.NORMAL));
        main.destroy();
    }

    @Test
    public void hiddenNumberIsRecordedAsUnknown() {
        // A null number leaves the incoming-number extra out.
        incomingCall(null);
        check(recent().get(0), "In", "Unknown");
    }

    private void check(Item row, String type, String number) {
        assertEquals(type, row.getType());
        assertEquals(number, row.getPhone());
        assertEquals(0, row.getStore());
        // Fourteen digits of date and time, then the type and number, e.g. ..._In_0912345678.amr.
        assertTrue(row.getFileName(), row.getFileName().matches("\\d{14}_" + type + "_" + number + "\\.amr"));
        assertTrue(new File(recordingPath(row.getDatetime(), row.getFileName())).isFile());
    }
}
