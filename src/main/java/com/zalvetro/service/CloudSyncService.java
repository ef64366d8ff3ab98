/*
 * Runs a cloud backup in the background. When started, it reads the user's sync preferences and
 * hands the work to either the Google Drive or the Dropbox manager. It then keeps itself in the
 * foreground with a notification until a local broadcast reports that the sync finished or failed.
 * onCreate loads the shared preferences and registers the receiver before any start command is
 * handled, and onDestroy unregisters it. The "all" extra of the start intent is passed to the
 * chosen manager unchanged.
 */
package com.zalvetro.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.MainActivity;
import com.zalvetro.cloud.DropboxManager;
import com.zalvetro.cloud.GoogleDriveManager;
import com.zalvetro.db.Constant;
import com.zalvetro.db.ItemDAO;

import java.util.Date;

public class CloudSyncService extends Service {

	/**
	 * Set to the service itself in onCreate; registerBroadcast and unregister read it, so both
	 * rely on onCreate having run first.
	 */
	private Context context; 
	private final String TAG = "CloudSyncService";
	protected ItemDAO itemDAO;
	protected SharedPreferences preferences;

	public CloudSyncService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		try{
   		     // A null intent makes this throw a NullPointerException; the catch below then stops
   		     // the service.
   		     boolean isAll = intent.getBooleanExtra("all", false);
   		    	
   		    	// Sync runs only when the user is logged in (default false) and auto update is on
   		    	// (default true); otherwise the service stops at once.
   		    	if(preferences.getBoolean("prefence_cloud_logined", false) == false
   		    			|| preferences.getBoolean("prefence_is_auto_cloud_update", true) == false){
   		    		stopSelf();
   		    	}else{
   		    		// Any platform value other than the Google Drive label, including the empty
   		    		// default, selects Dropbox. The wifi-only flag defaults to true for both
   		    		// managers.
   		    		if(preferences.getString("prefence_cloud_platform", "").equals(this.getString(R.string.google_drive))){
   						GoogleDriveManager googleDriveManager = new GoogleDriveManager(CloudSyncService.this);
   						googleDriveManager.syncFileTask(preferences.getBoolean("prefence_only_wifi_connect", true), isAll);
   		    		}else{
   						DropboxManager dropboxManager = new DropboxManager(getApplicationContext());
   						dropboxManager.syncFileTask(preferences.getBoolean("prefence_only_wifi_connect", true), isAll);
   		    		}	
   		    		
  					// The foreground notification is posted after the sync task has been started
  					// and stays until the receiver calls stopSelf.
  					showNotification(CloudSyncService.this, R.drawable.uploading_anim, 
  							this.getString(R.string.app_name), this.getString(R.string.cloud_backup), MainActivity.class);
   		    	}
   		    	
		}catch(Exception e){
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void showNotification(Context context, int smallIcon,final String contentTitle,
			final String contentText,
			Class<?> activity){
		Intent notifyIntent = new Intent(context,	activity);
		notifyIntent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		
		// Creates the PendingIntent
        PendingIntent appIntent =
                PendingIntent.getActivity(
                		context,
                        0,
                        notifyIntent,0
                );
        Notification myNoti = new Notification();
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        myNoti = builder.setContentIntent(appIntent)
    					.setSmallIcon(smallIcon)
    					.setTicker(contentText)
    					.setWhen(new Date().getTime())
    					.setAutoCancel(true)
    					.setContentTitle(contentTitle)
    					.setContentText(contentText).build();
        
        // Id 102 differs from the 101 used by RecorderService, so the two foreground notifications
        // do not replace each other.
        this.startForeground(102, myNoti);
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		Log.v(TAG, "onCreate()");
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		itemDAO = new ItemDAO(this);
		registerBroadcast();
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
		unregister();
	}
	
    /**
     * Created together with the service instance, so it already exists when onCreate registers it;
     * either sync broadcast ends the service, which then unregisters it in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
	  @Override 
	  public void onReceive(Context context, Intent intent) {
		  stopSelf();
	  }
    };
	
	public void registerBroadcast(){
		// Listens only for the sync-complete and sync-failed actions, delivered inside the app
		// process through LocalBroadcastManager.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_SYNC_COMPELETE);
		filter.addAction(Constant.ACTION_SYNC_FAILED);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}
	
	public void unregister(){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

}
