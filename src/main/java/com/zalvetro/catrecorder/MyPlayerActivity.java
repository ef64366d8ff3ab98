/*
 * Plays one stored call recording, chosen by the "table" and "id" extras and looked up through
 * itemDAO, and shows the caller's name, photo, date, file details and length. onCreate builds the
 * file path from the storage setting, a folder named after the recording's date and the file name,
 * prepares a MediaPlayer and starts it at once. If loading fails, mediaPlayer stays null and each
 * method that touches it checks for that first. A seek bar counted in whole seconds is moved by a
 * 500 ms handler loop and is also used to seek. onPause pauses playback through play, and
 * onDestroy stops the loop and releases the player.
 */
package com.zalvetro.catrecorder;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.untils.ContactUntil;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;
import com.zalvetro.untils.ThemeUntil;

import java.io.File;

public class MyPlayerActivity extends ActivitySupport implements SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener{

    /**
     * Used as the log tag and as the screen name sent with click and menu actions.
     */
    public final String TAG="MyPlayerActivity";
    private SeekBar seekBar;
    private TextView timeTextView;
    /**
     * Loaded once in onCreate; a null result ends the activity.
     */
    private Item item;
    /**
     * Null when the file could not be loaded, and again after onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private AudioManager audioManager;

    /**
     * Index 0 is used as the contact's display name and is null when no contact matches; index 1
     * is appended to the contacts URI to load the photo.
     */
    String[] contactInfo;


    /**
     * Created with the activity on the UI thread, so the progress loop posted to it also runs
     * there.
     */
    private Handler handler=new Handler();

    int soundId=0;
    /**
     * Kept as a field because the external-player menu action hands the same path to another app.
     */
    String filePath=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myplayer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_custom);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); // 设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        audioManager=(AudioManager)context.getSystemService(AUDIO_SERVICE);

        try {
            // A missing "id" extra becomes 0. Any exception from the lookup is swallowed and
            // leaves item null, which the next check handles.
            item=itemDAO.get(getIntent().getStringExtra("table"), getIntent().getLongExtra("id",0));
        }catch (Exception e){}

        // finish() does not return from onCreate, so the rest of the setup sits in the else branch
        // to keep it away from a null item.
        if(item==null){
            Log.e(TAG, "ItemDAQ get null item");
            finish();
        }else{



            contactInfo= ContactUntil.getContactInfoByPhone(context, item.getPhone());
            String title;

            // With a matched contact named N and the number 12345, the title becomes "N(12345)";
            // with no match it is just "12345".
            if(contactInfo[0]==null)
                title=item.getPhone();
            else
                title=contactInfo[0]+"("+item.getPhone()+")";


            // The stored phone value "Unknown" is shown as the system's unknown-name string
            // instead of that word.
            if(item.getPhone().equals("Unknown"))
                setTitle(getString(android.R.string.unknownName));//未知姓名
            else
                setTitle(title);


            mediaPlayer=new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            try {


                // The recording's timestamp, turned into a date string, names the folder under the
                // configured store path, and the item's file name completes the path.
                filePath=StorePathUntil.getSetPath(context,preferences)+StringUntil.long2dateStr(item.getDatetime()) + "/" + item.getFileName();


                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(filePath);
                // prepare() is synchronous, so the player is ready when play() starts it. If any
                // step throws, a toast is shown, the player is released and setup continues
                // without it.
                mediaPlayer.prepare();
                // The player was just prepared and is not playing, so this toggle takes the start
                // branch and shows the pause icon.
                play(findViewById(R.id.imageButton1));//autoplay
            } catch (Exception e) {
                e.printStackTrace();

                // The toast tells the user the file is missing before the player is released and
                // dropped.
                Toast.makeText(context, getString(R.string.file_lost), Toast.LENGTH_SHORT).show();
                mediaPlayer.release();
                mediaPlayer=null;
            }

            // Both layouts take the theme colour stored in preferences.
            findViewById(R.id.linearLayout1).setBackgroundColor(ThemeUntil.getThemeBox(preferences));
            findViewById(R.id.playerLayout).setBackgroundColor(ThemeUntil.getThemeBox(preferences));

            TextView dateTextView = (TextView) findViewById(R.id.dateText);
            TextView fileTextView = (TextView) findViewById(R.id.fileText);
            timeTextView=(TextView)findViewById(R.id.textView1);
            TextView totalTimeTextView = (TextView) findViewById(R.id.textView2);

            seekBar=(SeekBar)findViewById(R.id.seekBar1);
            // Rounded up, so a 61,500 ms clip gives a max of 62; with no player the max is 0.
            seekBar.setMax(mediaPlayer==null?0:(int)Math.ceil(mediaPlayer.getDuration()/1000.0));
            seekBar.setOnSeekBarChangeListener(this);

            // A failure here only leaves these labels unset; the rest of the screen is still
            // built.
            try {

                dateTextView.setText(item.getLocaleDatetime());
                fileTextView.setText(StringUntil.getFileInfo(filePath));
                totalTimeTextView.setText(StringUntil.getMediaLenth(filePath));

            } catch (Exception e) {
                e.printStackTrace();
            }



            //获取照片
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactInfo[1]);
            ImageView photo=(ImageView)findViewById(R.id.photo);
            try {
                photo.setImageBitmap(ContactUntil.getContactBitmapFromURI(context, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }



            // Called from onCreate on the UI thread. The null check matters because a file that
            // failed to load leaves mediaPlayer null.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                        // The position in milliseconds becomes seconds, the unit the seek bar's
                        // max was set in.
                        int mCurrentPosition=(int)Math.ceil(mediaPlayer.getCurrentPosition()/1000);
                        seekBar.setProgress(mCurrentPosition);
                    }

                    // Reschedules itself, so the bar refreshes every 500 ms while playback runs,
                    // until onDestroy removes it.
                    handler.postDelayed(this, 500);

                }
            });

        }
    }


    //播放
    public void play(View v){
        // The View parameter lets the layout use this as a click handler; it is cast, so callers
        // must pass the play ImageButton, as onCreate and onPause do.
        ImageButton button=(ImageButton)v;

        // Without a loaded file there is nothing to toggle and the icon stays as it is.
        if(mediaPlayer==null)
            return;
        // Pausing shows the play icon and sends "stop"; starting shows the pause icon and sends
        // "play".
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            button.setBackgroundResource(android.R.drawable.ic_media_play);

            sendClickAction(TAG, "stop");
        }else{
            mediaPlayer.start();
            button.setBackgroundResource(android.R.drawable.ic_media_pause);

            sendClickAction(TAG, "play");
        }

    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

        // Progress is in seconds, so 75 becomes 75000 ms before formatting. This also runs when
        // the update loop sets progress, so the label follows playback.
        switch(bar.getId()){
            case R.id.seekBar1:
                timeTextView.setText(StringUntil.getDuration2Time(progress*1000));
                break;
        }

    }



    @Override
    public void onStartTrackingTouch(SeekBar bar) { }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Seeking happens only when the user lets go of the thumb, so the player is not sought on
        // every step of a drag.
        switch(bar.getId()){
            case R.id.seekBar1:
                if(mediaPlayer!=null)
                    mediaPlayer.seekTo(bar.getProgress()*1000);
                break;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp){
        // Resetting the icon matches the stopped player, so the next tap on the button takes the
        // start branch of play.
        findViewById(R.id.imageButton1).setBackgroundResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(mediaPlayer.getDuration());
        Log.i(TAG, "Media compeletion");
    }


    @Override
    public void onPause(){

        // Pausing through play keeps the icon and the "stop" event the same as a manual pause.
        // Nothing resumes playback in onResume.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            play(findViewById(R.id.imageButton1));
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the self-posting
        // progress runnable.
        handler.removeCallbacksAndMessages(null);

        // The update loop is removed first; nulling the field after release keeps later calls
        // off the player.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.myplayer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow closes the player.
            case android.R.id.home:
                finish();
                break;

            case R.id.action_ex_player:
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                File file= new File(filePath);
                String type="audio/*";//第三方播放
                viewIntent.setDataAndType(Uri.fromFile(file), type);
                startActivity(Intent.createChooser(viewIntent, getString(R.string.play)));

                sendMenuAction(TAG, "ex_player");
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
