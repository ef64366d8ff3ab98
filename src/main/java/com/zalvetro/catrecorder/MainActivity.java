package com.zalvetro.catrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.fragment.Fragment_Tab_1;
import com.zalvetro.fragment.Fragment_Tab_2;
import com.zalvetro.untils.MissionUntil;
import com.zalvetro.untils.NotiUntil;

/**
 * The launcher screen: list 0 (recent) and list 1 (saved) in two tabs, with a search box over both.
 */
public class MainActivity extends CloudSupportActivity {

    private final String TAG = "MainActivity";

    private Fragment_Tab_1 tab1;
    private Fragment_Tab_2 tab2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_custom);
        setSupportActionBar(toolbar);

        tab1 = new Fragment_Tab_1();
        tab2 = new Fragment_Tab_2();
        final String[] titles = {getString(R.string.recent), getString(R.string.saved)};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? tab1 : tab2;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tab1.stopActionMode();
                tab2.stopActionMode();
                sendSelectAction(TAG, "tab" + position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        ((EditText) findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tab1.callFilter(s.toString());
                tab2.callFilter(s.toString());
            }
        });

        MissionUntil.startMission(preferences, this);

        // Set by NotiUntil.setNotiWARNING when recording could not start.
        if (getIntent().getStringExtra(Constant.MESSAGE_RECORDING_NOT_WORKING) != null) {
            showDialog(getString(R.string.dialog_not_support_device));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The new recordings are seen now.
        preferences.edit().putInt(Constant.PREFENCE_NEW_RECORDING, 0).commit();
        NotiUntil.cancelNoti(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                sendMenuAction(TAG, "settings");
                return true;
            case R.id.action_trashcan:
                startActivity(new Intent(this, TrashcanActivity.class));
                sendMenuAction(TAG, "trashcan");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
