/*
 * Lists the recordings for the number in the search box, grouped into sections with sticky headers
 * by MySectionAdapter. Editing the text, toggling the checkbox or choosing a spinner entry each
 * post ACTION_SEARCH_LOAD to one shared handler, which runs loadData on the UI thread. loadData
 * queries itemDAO across all stores or only the store the spinner selects, merges the rows through
 * MergeDataManager and refreshes the adapter. The same handler receives row clicks and update
 * requests from the adapter; a row click opens DetailActivity for that item.
 */
package com.zalvetro.catrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvetro.adapter.MyItemHolder;
import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.manager.MergeDataManager;
import com.zalvetro.untils.AdmobUntil;
import com.google.android.gms.ads.AdView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;
import java.util.Map;

/**
 * Call history of one number (the "phone" extra): its recordings in all lists, or in the list the
 * spinner picks. Editing the search text searches another number.
 */
public class SearchRecordActivity extends CloudSupportActivity{

    /**
     * Sent as the screen name with the "detail" click action.
     */
    private final String TAG="SearchRecordActivity";

    /**
     * Given the shared handler so its rows can post ACTION_CLICK_ROW and ACTION_UPDATE back to
     * this activity.
     */
    private MySectionAdapter sectionAdapter;

    /**
     * It shares one switch with the adapter's ACTION_CLICK_ROW and ACTION_UPDATE, and duplicate
     * case labels do not compile, so the three values must differ.
     */
    public static final int ACTION_SEARCH_LOAD=0;

    AdView adView;

    EditText searchText;
    Spinner spinner;
    CheckBox allCheckBox;


    private GridLayoutManager layoutManager;
    private ArrayAdapter<String> selectAdapter;
    RecyclerView recyclerView;
    List<Map<String, String>> listData;


    private String TITLE="TITLE";
    private String SUB="SUB";
    private String TIME="TIME";
    private String MARK="MARK";
    private String ID="ID";
    private String TYPE="TYPE";
    private String PHONE="PHONE";
    private String CONTACTID="CONTACTID";
    private String STORE="STORE";
    private String CLOUD="CLOUD";
    private String FILEPATH="FILEPATH";
    private String DATETIME="DATETIME";
    private String CHECK="CHECK";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchrecord);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_custom);
        toolbar.setTitle(R.string.recording_record);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchText = (EditText) findViewById(R.id.searchText);
        spinner = (Spinner) findViewById(R.id.spinner);
        allCheckBox = (CheckBox) findViewById(R.id.allCheckBox);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        sectionAdapter = new MySectionAdapter(context, handler, MyItemHolder.NON_TYPE);
        // A grid with a single column lays rows out as a vertical list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(sectionAdapter));
        recyclerView.setAdapter(sectionAdapter);

        // Spinner position = store: 0 recent, 1 saved. It is used only while the box is unchecked.
        selectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.store_list));
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(selectAdapter);
        // Starts disabled because the "all" box starts checked, and the spinner only matters when
        // it is unchecked.
        spinner.setEnabled(false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This may also fire for the spinner's initial selection once it is laid out,
                // which posts one more load.
                handler.sendEmptyMessage(ACTION_SEARCH_LOAD);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Checked before the listener is attached, so this does not post a load.
        allCheckBox.setChecked(true);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spinner.setEnabled(!isChecked);
                handler.sendEmptyMessage(ACTION_SEARCH_LOAD);
            }
        });

        // The extra is set before the watcher is added, so it does not post a load; onCreate loads
        // directly at its end.
        searchText.setText(getIntent().getStringExtra("phone"));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit posts a reload, so the list follows the text as it is typed.
                handler.sendEmptyMessage(ACTION_SEARCH_LOAD);
            }
        });

        adView = AdmobUntil.showAD(this, R.id.admob);
        loadData();
    }

    private void loadData() {
        String phone = searchText.getText().toString();
        List<Item> list;
        if (allCheckBox.isChecked())
            list = itemDAO.getAllPhone(phone);
        else
            list = itemDAO.getAllStoreByPhone(spinner.getSelectedItemPosition(), phone);
        // The raw rows are reshaped into sectioned data using the stored preferences before the
        // adapter gets them.
        sectionAdapter.setDataSource(MergeDataManager.merageData(context, preferences, list));
        // Cached row views are dropped so every row is bound again from the new data set.
        recyclerView.getRecycledViewPool().clear();
        sectionAdapter.notifyDataSetChanged();
        // The empty notice depends on the raw query result, not on the merged data.
        findViewById(R.id.textView1).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Created during activity construction on the main thread, so every message, including those
     * from the adapter, is handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_SEARCH_LOAD:
                    loadData();
                    break;
                case MySectionAdapter.ACTION_CLICK_ROW:
                    // arg1 carries the adapter position of the tapped row; the detail screen gets
                    // the "item" table and that row's id.
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("table", "item");
                    intent.putExtra("id", sectionAdapter.getItem(msg.arg1).getId());
                    startActivity(intent);
                    sendClickAction(TAG, "detail");
                    break;
                case MySectionAdapter.ACTION_UPDATE:
                    sectionAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * A recording may have been saved, edited or deleted on the detail screen.
     */
    @Override
    public void onRestart() {
        // The list is reloaded on return because the detail screen may have changed or removed a
        // recording.
        super.onRestart();
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
