package com.zalvetro.catrecorder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvetro.AppTest;
import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {

    private MySectionAdapter list(MainActivity activity, int index) {
        List<android.support.v4.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        View view = fragments.get(index).getView();
        return (MySectionAdapter) ((RecyclerView) view.findViewById(R.id.recyclerView)).getAdapter();
    }

    @Test
    public void tabsShowTheirStoreNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        addRecording(now - 7200000, "In", "0911111111", 0, "");
        addRecording(now - 3600000, "Out", "0922222222", 0, "memo");
        addRecording(now - 60000, "In", "0933333333", 1, "");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(activity, 0).getItemCount() == 2 && list(activity, 1).getItemCount() == 1);
        assertEquals("0922222222", list(activity, 0).getItem(0).getShowTitle());
        assertEquals("0911111111", list(activity, 0).getItem(1).getShowTitle());
        assertEquals("0933333333", list(activity, 1).getItem(0).getShowTitle());
    }
}
