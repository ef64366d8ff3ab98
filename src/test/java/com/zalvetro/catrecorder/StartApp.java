/*
 * Starts the app's launcher activity under Robolectric, lets its lists load, then prints the
 * toolbar title, the tab names, and each list's rows or its no-data text to standard output; it
 * asserts nothing. The launch intent comes from the package manager, so whichever activity the
 * manifest marks as launcher is the one built. findList reads the first two support fragments,
 * giving null when there are fewer, and the print loop skips those.
 */
package com.zalvetro.catrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: Robolectric, standing in for the phone, starts the activity that
 * the manifest's launcher intent names and prints what its screen shows. Run it with
 * `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the intent's component; the cast fails if that class is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // The lists load 250 ms after they are laid out, then in the background.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }

        System.out.println("== " + ((Toolbar) activity.findViewById(R.id.tl_custom)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            System.out.println("-- tab " + tabs.getTabAt(t).getText());
        }
        for (View list : new View[]{findList(activity, 0), findList(activity, 1)}) {
            if (list == null) continue;
            RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.recyclerView);
            MySectionAdapter adapter = (MySectionAdapter) recyclerView.getAdapter();
            TextView noData = (TextView) list.findViewById(R.id.textView1);
            if (noData.getVisibility() == View.VISIBLE) {
                System.out.println("   " + noData.getText());
            }
            // Each row prints as title | subtitle | media length.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Item item = adapter.getItem(i);
                System.out.println("   " + item.getShowTitle() + " | " + item.getShowSubTitle() + " | " + item.getMediaLength());
            }
        }
    }

    private static View findList(Activity activity, int index) {
        // The cast assumes the launcher activity is a support FragmentActivity; any other activity
        // throws ClassCastException here.
        android.support.v4.app.FragmentActivity fa = (android.support.v4.app.FragmentActivity) activity;
        java.util.List<android.support.v4.app.Fragment> fragments = fa.getSupportFragmentManager().getFragments();
        return index < fragments.size() ? fragments.get(index).getView() : null;
    }
}
