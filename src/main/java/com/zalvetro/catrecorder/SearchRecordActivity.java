package com.zalvetro.catrecorder;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvetro.adapter.MySectionAdapter;
import com.zalvetro.catrecoder.lite.R;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Map;

/**
 * Only inflates activity_searchrecord in onCreate; the other fields are not assigned in this
 * class.
 */
public class SearchRecordActivity extends CloudSupportActivity{

    private final String TAG="SearchRecordActivity";

    private MySectionAdapter sectionAdapter;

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


    }

}
