/*
 * Drives one recordings list screen for a given store value: it binds the list views, fills a
 * sticky-header section adapter from the database, runs a background keyword filter, and handles
 * row selection through a contextual action mode. Data flows from ItemDAO through MergeDataManager
 * in loadData(), which runs inside LoadingDataAsyncTask and hands the merged list to the adapter
 * on the main thread, keeping a copy as the RecyclerView tag for searching. initLayout() must run
 * before any loading or filtering, because it binds the views and creates the adapter, and it
 * schedules the first load itself. Local broadcasts trigger reloads, and the adapter reports
 * clicks and selections as messages to the handler, which starts, updates or finishes the action
 * mode. mIsRefreshing is shared by the loader, the search thread and the touch listener.
 */
package com.zalvetro.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvetro.adapter.MyItemHolder;
import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.CloudSupportActivity;
import com.zalvetro.catrecorder.DetailActivity;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.untils.ShareUntil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class LayoutManager {
    /**
     * Used as the log tag and also as the screen name passed with the share click action.
     */
    public static final String TAG = "LayoutManager";
    private Context context;
    private CloudSupportActivity activity;
    @BindView(R.id.textView1)
    public TextView noDataTextView;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * A one-column grid. The scroll listener also reads it for the visible and total counts.
     */
    private GridLayoutManager layoutManager;
    private MySectionAdapter sectionAdapter;
    @BindView(R.id.textCount)
    public TextView textCount;
    private ActionMode mActionMode;
    private ItemDAO itemDAO;
    private SharedPreferences preferences;
    /**
     * Picks this screen's data set: it decides the DAO query, which update action the receiver
     * listens for, and for store 1 it hides Save and adds a cloud delete button.
     */
    private int store = 0;
    /**
     * While this is true, the touch listener consumes every touch on the list. loadData() and
     * filter() set it, and the end of the UI update or of the search pass clears it.
     */
    private boolean mIsRefreshing = false;



    //搜索線程
    /**
     * 唯搜索間隔,ms
     */
    public static final long DEFAULT_SEARCH_INTERVAL = 300;
    /**
     * How long each search pass waits on mSleepToken before it reads the keyword. This class never
     * releases the token, so each pass waits the full interval, which lets quick keystrokes
     * replace the keyword before the search runs.
     */
    private volatile long mSearchInterval = DEFAULT_SEARCH_INTERVAL;
    /**
     * Lock shared by filter() and the end of a search pass, so a keyword set during a pass is
     * either seen by the loop or starts a new thread, and is never dropped.
     */
    private final Object mThreadControl = new Object();
    /**
     * Starts with zero permits, so tryAcquire works only as a timed sleep.
     */
    private final Semaphore mSleepToken = new Semaphore(0);
    private volatile boolean mSearchRunning = false;
    /**
     * Latest keyword to search for. Null means no search is pending.
     */
    private volatile String mSearchKeyWord = null;
    /**
     * Runs one search per thread start. The loop body ends by clearing mSearchRunning, so the while
     * exits after a single pass, unless filter() set a newer keyword meanwhile: that gets a pass too.
     */
    private Runnable mLoop = new Runnable() {
        @Override
        public void run() {
            // Background priority keeps the filtering loop from competing with the main thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (mSearchRunning) {
                // Wait for next search
                try {
                    // If the wait is interrupted, the trace is printed and the pass goes ahead at
                    // once.
                    mSleepToken.tryAcquire(mSearchInterval, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Read once into a local so the check at the end can tell, by reference, whether
                // filter() set a new keyword during the pass. Any later filter() call counts, even
                // one with equal text.
                String keyword = mSearchKeyWord;
                if (keyword != null) {
                    Log.i(TAG, "Searching keyword: " + mSearchKeyWord);
                    long startTime = System.currentTimeMillis();
                    // Search from the full data list
                    // Searches the full list that loadData() stored as the tag, not the adapter's
                    // current list, so a shorter keyword widens the results again. loadData() must
                    // have run first.
                    List<Item> oriList = (List<Item>) recyclerView.getTag();
                    final List<Item> mSearchList = new ArrayList<>();

                    // Matching tries the phone number as a case-sensitive substring, then the show
                    // title ignoring case, then the memo title case-sensitively. For example,
                    // keyword "ann" matches the title "Anna" through lowercasing, and "12" matches
                    // the phone "0912".
                    for (Item item : oriList) {
                        int index = item.getPhone().indexOf(keyword);
                        if (index == -1) {
                            index = item.getShowTitle().toLowerCase().indexOf(keyword.toLowerCase());
                            if (index == -1) {
                                index = item.getMemoTitle().indexOf(keyword);
                            }
                        }
                        // An item is added once, even when several fields match.
                        if (index != -1) {
                            mSearchList.add(item);
                        }
                    }

                    // The adapter's data must change and be notified on the main thread, so both
                    // are posted to the view.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            sectionAdapter.clearDataSource();
                            sectionAdapter.setDataSource(mSearchList);
                            recyclerView.getRecycledViewPool().clear();
                            sectionAdapter.notifyDataSetChanged();
                        }
                    });

                    Log.i(TAG, "Result size: " + mSearchList.size() + ", " +
                            "Using " + (System.currentTimeMillis() - startTime) + " millis");
                }

                synchronized (mThreadControl) {
                    // Under the same lock as filter(): if the keyword changed, loop for another
                    // pass; otherwise end the thread and clear the flags. filter() then either
                    // still sees mSearchRunning true, so its keyword is picked up, or sees it
                    // false and starts a new thread.
                    if (mSearchKeyWord != keyword) continue;
                    mSearchKeyWord = null;
                    mSearchRunning = false;
                    mIsRefreshing = false;
                }
            }
        }
    };

    /**
     * Registers the broadcast receiver right away, so onDestroy() must be called to unregister it.
     */
    public LayoutManager(CloudSupportActivity activity, SharedPreferences preferences, int store) {
        this.activity = activity;
        this.context = activity;
        this.store = store;
        this.preferences = preferences;
        itemDAO = new ItemDAO(context);
        registerBroadcast();
    }

    //資料刷新,重新整理折好了全部的資料
    public void loadData() {
        // Called from a background thread; the adapter and views change on the main thread. While
        // mIsRefreshing is true the touch listener swallows all touches on the list.
        mIsRefreshing = true;
        //从数据库查询获得当前store的数据
        List<Item> dbList = itemDAO.getAllStore(store);
        Log.i(TAG, "Data type:" + store + ", size:" + dbList.size());
        // merageData changes the items of dbList in place and returns that same list.
        final List<Item> mergedList = MergeDataManager.merageData(context, preferences, dbList);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sectionAdapter.clearDataSource();
                sectionAdapter.setDataSource(mergedList);
                //copy data for search
                List<Item> tempData = new ArrayList<>();
                for (Item item : sectionAdapter.getDataSource()) {
                    tempData.add(item);
                }
                recyclerView.getRecycledViewPool().clear();
                // mLoop reads the tag as the full list to search.
                recyclerView.setTag(tempData);
                sectionAdapter.update();
                mIsRefreshing = false;
            }
        });
    }

    //初始化Adapter,标记动作，以及滑动事件状态切换（刷新过程中禁止触摸）
    public void initLayout(View view) {
        // Fills the three @BindView fields through LayoutManager_ViewBinding. It must come before
        // any use of those views.
        ButterKnife.bind(this, view);
        //init callback
        sectionAdapter = new MySectionAdapter(context, handler, MyItemHolder.NON_TYPE);
        //init recyclerview
        layoutManager = new GridLayoutManager(context, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        // Draws the adapter's section headers so they stay pinned while scrolling.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(sectionAdapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.setAdapter(sectionAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private final long DELAY = 300;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging shows the position counter. Any other state schedules a check 300 ms
                // later that hides it only if the state captured for that callback was IDLE, so
                // SETTLING leaves it visible until the idle callback.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    textCount.setVisibility(View.VISIBLE);
                } else {
                    textCount.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                textCount.setVisibility(View.GONE);
                            }
                        }
                    }, DELAY);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int
                    dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Counter shows the last visible position over the total. For example, first
                // visible index 10 with 8 children attached and 50 items gives "18/50".
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if (totalItemCount == 0) {
                    textCount.setText("0/0");
                } else {
                    textCount.setText((pastVisiblesItems + visibleItemCount) + "/" + totalItemCount);
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, blocking scrolls and taps while a load or
                // search is running.
                return mIsRefreshing;
            }
        });
        //默认不显示noDataTextView
        noDataTextView.setVisibility(View.GONE);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadingDataAsyncTask().execute();
            }
        }, 250);
    }

    //异步读取数据库数据，刷新
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Stays null when the activity is finishing or when creating the dialog throws, so
         * onPostExecute checks for null.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any exception while showing the dialog is ignored, and the load goes on without it.
            try {
                 if (!activity.isFinishing()) {
                     dialog = new ProgressDialog(context);
                     dialog.setMessage(context.getString(R.string.loading));
                     dialog.show();
                 }
            } catch (Exception e) {
            }

        }

        @Override
        protected Integer doInBackground(String... param) {
            // Runs on the worker thread. loadData() posts its own adapter changes to the main
            // thread through runOnUiThread.
            loadData();
            // With no values, this only triggers onProgressUpdate on the main thread, where
            // refresh() toggles the empty-state text.
            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            refresh();
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Exceptions from unregistering are swallowed.
     */
    public void onDestroy() {
        try {
            unregister();
        } catch (Exception e) {
        }
    }

    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Store 0 listens for the first update action, and any other store for the second. Both
        // listen for the two sync-delete result actions.
        if (store == 0) {
            filter.addAction(Constant.ACTION_UPDATE_DATA1);
        } else {
            filter.addAction(Constant.ACTION_UPDATE_DATA2);
        }
        filter.addAction(Constant.ACTION_SYNC_DELETE_COMPELETE);
        filter.addAction(Constant.ACTION_SYNC_DELETE_FAILED);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On sync-delete success it shows a toast, closes the progress dialog and falls
            // through to a reload. On failure it returns without reloading. An update action just
            // reloads.
            if (intent.getAction().equals(Constant.ACTION_SYNC_DELETE_COMPELETE)) {
                activity.showToast(context.getString(R.string.cloud_sync_compelete));
                activity.closeProgDialog();
            } else if (intent.getAction().equals(Constant.ACTION_SYNC_DELETE_FAILED)) {
                activity.showToast(context.getString(R.string.cloud_sync_failed));
                activity.closeProgDialog();
                return;
            }
            Log.i(TAG, store + "-receive action.");
            new LoadingDataAsyncTask().execute();
        }
    };

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    //更改是否显示没有数据的描述字段
    public void refresh() {
        if (sectionAdapter.getItemCount() > 0) {
            noDataTextView.setVisibility(View.GONE);
        } else {
            noDataTextView.setVisibility(View.VISIBLE);
        }
        Log.i(TAG, "refresh");
    }

    /**
     * Created when LayoutManager is constructed, so it binds to that thread's looper and handles
     * messages there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The first checked row starts the action mode, whose callback sets mActionMode.
                // Later changes update the title, for example 3 checked of 20 gives "3/20", and
                // unchecking the last row finishes the mode.
                case MySectionAdapter.ACTION_SELECT_ROW:
                    if (sectionAdapter.getCheckedCount() > 0) {
                        if (mActionMode == null)
                            activity.startSupportActionMode(mActionModeCallback);
                        else {
                            mActionMode.setTitle(sectionAdapter.getCheckedCount() + "/" + sectionAdapter.getItemCount());
                        }
                    } else {
                        if (mActionMode != null)
                            mActionMode.finish();
                    }
                    break;
                case MySectionAdapter.ACTION_CLICK_ROW:
                    // arg1 carries the adapter position of the clicked row.
                    Item item = sectionAdapter.getItem(msg.arg1);
                    Intent intent = new Intent(context, DetailActivity.class);
                    // The "table" and "id" extras tell DetailActivity which record to open.
                    intent.putExtra("table", "item");
                    //item为封装了数据库所有参数的类
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                    break;
                case MySectionAdapter.ACTION_UPDATE:
                    sectionAdapter.notifyDataSetChanged();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            mActionMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.search, menu);
            // Title has the same checked/total form that the handler uses.
            mActionMode.setTitle(sectionAdapter.getCheckedCount() + "/" + sectionAdapter.getItemCount());
            //store为1时不显示保存按钮
            if (store == 1) {
                MenuItem item = menu.findItem(R.id.action_save);
                item.setVisible(false);
            }
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // The delete dialog offers three choices: the positive button, labelled Cancel,
                // does nothing; the neutral button deletes from the device; and for store 1 a
                // negative button also deletes from the cloud.
                case R.id.action_delete:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setMessage(context.getString(R.string.dialog_delete_file));
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setPositiveButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.setNeutralButton(context.getString(R.string.form_device), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Moves each checked item to the trash. An exception on one item is
                            // printed and that item is skipped.
                            int count = sectionAdapter.getItemCount();
                            for (int i = 0; i < count; i++) {
                                try {
                                    Item item = sectionAdapter.getItem(i);
                                    if (item.isCheck()) {
                                      itemDAO.delete2Trashcan("item", item.getId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Sends this store's own update action, so this screen's receiver
                            // reloads the list.
                            if (store == 0)
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA1));
                            else
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));
                            // Finishing the mode runs onDestroyActionMode, which clears any rows
                            // still checked.
                            mActionMode.finish();
                        }
                    });

                    if (store == 1) {
                        dialog.setNegativeButton(context.getString(R.string.form_device_cloud), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cloud delete needs the logged-in preference; without it only a
                                // toast is shown.
                                if (preferences.getBoolean("prefence_cloud_logined", false)) {
                                    List<Item> dataList = new ArrayList<>();
                                    int count = sectionAdapter.getItemCount();
                                    for (int i = 0; i < count; i++) {
                                        try {
                                            Item item = sectionAdapter.getItem(i);
                                            if (item.isCheck()) {
                                                // Each checked record is fetched again from the DAO
                                                // instead of passing the adapter's display item.
                                                Item item1 = itemDAO.get("item", item.getId());
                                                dataList.add(item1);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // With nothing collected, no delete starts and the action mode
                                    // stays open.
                                    if (dataList.size() != 0) {
                                        Item[] deleteItemData = new Item[dataList.size()];
                                        deleteItemData = dataList.toArray(deleteItemData);
                                        activity.showProgDialog();
                                        // The platform preference is compared with the Google
                                        // Drive string, and any other value goes to Dropbox. The
                                        // receiver closes the progress dialog on either
                                        // sync-delete result action.
                                        if (preferences.getString("prefence_cloud_platform", "").equals(context.getString(R.string.google_drive)))
                                            activity.googleDriveManager.deleteFileTask(deleteItemData);
                                        else
                                            activity.dropboxManager.deleteFileTask(deleteItemData);
                                        mActionMode.finish();
                                    }
                                } else {
                                    activity.showToast(context.getString(R.string.not_logged_cloud));
                                }
                            }
                        });
                    }
                    dialog.show();
                    return true;
                case R.id.action_share:
                    // Builds file URIs from each checked item's file path, which MergeDataManager
                    // set. Items that throw are skipped.
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    int count = sectionAdapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        try {
                            Item item1 = sectionAdapter.getItem(i);
                            if (item1.isCheck()) {
                                File file = new File(item1.getFilePath());
                                Uri u = Uri.fromFile(file);
                                uris.add(u);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ShareUntil.share(activity, uris);
                    CloudSupportActivity.sendClickAction(TAG, "share");
                    return true;
                case R.id.action_save:
                    // Save sets store to 1 on each checked record. Both update actions are then
                    // broadcast so that both lists reload. The button is hidden when store is 1.
                    int length = sectionAdapter.getItemCount();
                    for (int i = 0; i < length; i++) {
                        try {
                            Item item = sectionAdapter.getItem(i);
                            if (item.isCheck()) {
                                Item item1 = itemDAO.get("item", item.getId());
                                item1.setStore(1L);
                                itemDAO.update("item", item1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mActionMode.finish();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA1));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));
                    return true;
                case R.id.action_all:
                    // After selecting all, the title is refreshed because no selection message
                    // updates it here.
                    sectionAdapter.selectAllRows();
                    mActionMode.setTitle(sectionAdapter.getCheckedCount() + "/" + sectionAdapter.getItemCount());
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode lets the handler start a new mode on the next selection.
            mActionMode = null;
            if (sectionAdapter.getCheckedCount() != 0)
                sectionAdapter.cancelSelectAllRows();
        }
    };

    public ActionMode getActionMode() {
        return mActionMode;
    }

    //Method to search target from namelist with keyWord
    public boolean filter(@NonNull String keyWord) {
        // Returns true only when it starts a new search thread. Otherwise the running search picks
        // the keyword up, in one more pass if it has read its own already.
        synchronized (mThreadControl) {
            mSearchKeyWord = keyWord;
            if (!mSearchRunning) {
                mSearchRunning = true;
                // Touches stay blocked until the search pass ends.
                mIsRefreshing = true;
                new Thread(mLoop).start();
                return true;
            }
        }
        return false;
    }
}
