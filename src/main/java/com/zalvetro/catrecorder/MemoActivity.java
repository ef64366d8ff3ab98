package com.zalvetro.catrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;

/**
 * Edits the memo title and content of one recording, found via the "table" and "id" extras.
 */
public class MemoActivity extends ActivitySupport {

    private final String TAG = "MemoActivity";
    private Item item;
    private EditText titleText;
    private EditText contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_custom);
        toolbar.setTitle(R.string.edit_memo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            item = itemDAO.get(getIntent().getStringExtra("table"), getIntent().getLongExtra("id", 0));
        } catch (Exception e) {
        }
        if (item == null) {
            Log.e(TAG, "ItemDAQ get null item");
            finish();
            return;
        }

        titleText = (EditText) findViewById(R.id.editText1);
        contentText = (EditText) findViewById(R.id.editText2);
        titleText.setText(item.getMemoTitle());
        contentText.setText(item.getMemoContent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.memo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                item.setMemoTitle(titleText.getText().toString());
                item.setMemoContent(contentText.getText().toString());
                itemDAO.update(getIntent().getStringExtra("table"), item);
                // The list that shows this row, and the detail screen listening on it, reload.
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(item.getStore() == 0 ? Constant.ACTION_UPDATE_DATA1 : Constant.ACTION_UPDATE_DATA2));
                sendClickAction(TAG, "save");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
