/*
 * Static lookups the activity tests share: a tab of the main screen is found by its index among
 * the support fragments, an entry of the detail screen by its position in listView1, and a tab's
 * LayoutManager through the fragment's private layout field. started and next chain screens
 * together, so a test can follow a tap into the activity it opens.
 */
package com.zalvetro.catrecorder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.manager.LayoutManager;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers that read and work the screens as a user sees them. */
class Screens {
    static RecyclerView recycler(MainActivity main, int tab) {
        // Relies on the tabs being the first fragments in the manager's list, in order.
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(tab);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    static MySectionAdapter list(MainActivity main, int tab) {
        return (MySectionAdapter) recycler(main, tab).getAdapter();
    }

    static View row(RecyclerView recycler, int position) {
        // The position must already be laid out; otherwise the lookup returns null and this
        // throws.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static LayoutManager layout(MainActivity main, int tab) throws Exception {
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(tab);
        // getDeclaredField looks only at the fragment's own class, not at its superclasses.
        java.lang.reflect.Field field = fragment.getClass().getDeclaredField("layout");
        field.setAccessible(true);
        return (LayoutManager) field.get(fragment);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps entry `position` of the detail screen's list. */
    static void tap(DetailActivity detail, int position) {
        shadowOf((ListView) detail.findViewById(R.id.listView1)).performItemClick(position);
    }

    static View entry(DetailActivity detail, int position) {
        ListView list = (ListView) detail.findViewById(R.id.listView1);
        // A null convert view makes the adapter build a fresh view, so it reflects the current
        // state rather than what is drawn.
        return list.getAdapter().getView(position, null, list);
    }

    /** The intent the activity started last. */
    static Intent started(Activity activity) {
        // Each call consumes the intent it returns, and gives null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts, as the system would, the activity that `from` asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = started(from);
        // The unchecked cast trusts the caller's type; a mismatch fails where the result is
        // assigned.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
