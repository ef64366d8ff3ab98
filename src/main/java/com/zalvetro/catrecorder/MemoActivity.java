package com.zalvetro.catrecorder;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;
import com.zalvetro.untils.MemoAlarmUntil;

import java.util.Calendar;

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
                // Both lists reload, and the detail screen, which listens to the action of the list it was opened from.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA1));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_UPDATE_DATA2));
                sendClickAction(TAG, "save");
                finish();
                return true;
            case R.id.action_remind:
                showReminderDialog();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * The reminder lives only in the alarm: a time sets it for today, or tomorrow when it has passed.
     */
    private void showReminderDialog() {
        final Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar at = (Calendar) now.clone();
                at.set(Calendar.HOUR_OF_DAY, hourOfDay);
                at.set(Calendar.MINUTE, minute);
                at.set(Calendar.SECOND, 0);
                at.set(Calendar.MILLISECOND, 0);
                if (!at.after(now))
                    at.add(Calendar.DAY_OF_MONTH, 1);
                MemoAlarmUntil.scheduleNotification(MemoActivity.this, titleText.getText().toString(), item.getId(),
                        (int) (at.getTimeInMillis() - now.getTimeInMillis()));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear_reminder), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MemoAlarmUntil.cancelNotification(MemoActivity.this, (int) item.getId());
            }
        });
        dialog.show();
    }
}
