package com.zalvetro.catrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvetro.adapter.MyItemHolder;
import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.manager.MergeDataManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * The trash can: deleted recordings, kept for Constant.countdownDay days. Rows checked through
 * their avatar are restored to their list or deleted with their files.
 */
public class TrashcanActivity extends ActivitySupport {

    private final String TAG = "TrashcanActivity";
    private MySectionAdapter sectionAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trashcan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_custom);
        toolbar.setTitle(R.string.trashcan);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        sectionAdapter = new MySectionAdapter(context, handler, MyItemHolder.CHECK_TYPE);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(sectionAdapter));
        recyclerView.setAdapter(sectionAdapter);

        // TrashcanUntil sends this with Context.sendBroadcast after purging expired rows.
        registerReceiver(receiver, new IntentFilter(Constant.ACTION_UPDATE_TRASHCAN));
        loadData();
    }

    private void loadData() {
        sectionAdapter.setDataSource(MergeDataManager.merageData(context, preferences, itemDAO.getTrashcanAll()));
        refresh();
    }

    private void refresh() {
        recyclerView.getRecycledViewPool().clear();
        sectionAdapter.notifyDataSetChanged();
        findViewById(R.id.textView1).setVisibility(sectionAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        setTitle(getString(R.string.trashcan) + " " + sectionAdapter.getCheckedCount() + "/" + sectionAdapter.getItemCount());
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MySectionAdapter.ACTION_SELECT_ROW:
                case MySectionAdapter.ACTION_UPDATE:
                    refresh();
                    break;
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trashcan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_restore:
                sectionAdapter.restoreAllCheck(itemDAO);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA1));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));
                refresh();
                sendMenuAction(TAG, "restore");
                return true;
            case R.id.action_delete:
                sectionAdapter.deleteAllCheckAndFiles(itemDAO);
                refresh();
                sendMenuAction(TAG, "delete");
                return true;
            case R.id.action_all:
                sectionAdapter.selectAllRows();
                refresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
