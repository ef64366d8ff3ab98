/*
 * Screen for cloud backup settings. The platform named in the launching intent's "platform" extra
 * is saved to preferences. A preference fragment then drives login, logout and manual sync through
 * the Google Drive and Dropbox managers that CloudSupportActivity creates. The fragment reads the
 * shared "prefence_cloud_logined" and "prefence_cloud_platform" keys, choosing Google Drive when
 * the platform equals the google_drive string and Dropbox otherwise. It rebuilds its titles and
 * summaries on resume, on any preference change and after a successful sync, while sync results
 * arrive as local broadcasts that close the activity's progress dialog and show a toast.
 */
package com.zalvetro.catrecorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;

import java.util.List;

public class CloudActivity extends CloudSupportActivity {
	private final String TAG = "CloudActivity" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tl_custom);
		toolbar.setTitle(getString(R.string.cloud_backup));
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String platform = getIntent().getStringExtra("platform");
		// commit() writes synchronously, so the platform is stored before the fragment's click
		// handlers read it back from preferences.
		preferences.edit().putString("prefence_cloud_platform", platform).commit();
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new Prefs1Fragment()).commit();
	}	
	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
	}

	/**
	 * A static class, so the system can rebuild it after a rotation; it uses the preferences,
	 * context, DAO and managers of the activity it is attached to.
	 */
	public static class Prefs1Fragment extends PreferenceFragment implements  SharedPreferences.OnSharedPreferenceChangeListener  {

		/**
		 * Set from getActivity() in onCreate. The click listeners and the broadcast receiver below
		 * all reach preferences, managers, the DAO and toasts through it.
		 */
		CloudActivity activity;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activity = (CloudActivity) getActivity();

			addPreferencesFromResource(R.xml.cloud_preferences);
			initLayout();
			// The receiver is registered once here and removed only in onDestroy, so sync results
			// still arrive while the fragment is paused.
			registerBroadcast();
		}
		
		public void initLayout(){
			//login 
			PreferenceScreen platform = (PreferenceScreen) findPreference("platform");
			String login = getString(R.string.login);
			// The title reads logout when the stored flag is true and login otherwise. The summary
			// appends the intent's platform extra to that word.
			if(activity.preferences.getBoolean("prefence_cloud_logined", false)){

				login = getString(R.string.logout);
			}
			platform.setTitle(login);
			platform.setSummary(login+activity.getIntent().getStringExtra("platform"));
			platform.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The flag is re-read at click time rather than when the listener was set, so
					// each click acts on the current login state.
					if(activity.preferences.getBoolean("prefence_cloud_logined", false)){
						//call logout platform
						new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.dialog_logout))
						.setPositiveButton(activity.getString(android.R.string.cancel), new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {  

							}

						}).setNegativeButton(activity.getString(android.R.string.yes), new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// While the fragment is resumed, clearing the flag fires
								// onSharedPreferenceChanged, which reruns initLayout so the title
								// switches back to login.
								activity.preferences.edit().putBoolean("prefence_cloud_logined", false).commit();
								activity.dropboxManager.disconnect();
								activity.googleDriveManager.disconnect();
								// Each item returned by getAllStore(1L) has its cloud field reset
								// to 0 and is written back. Then ACTION_UPDATE_DATA2 is broadcast
								// locally so receivers can reload their data.
								List< Item > list = activity.itemDAO.getAllStore(1L);
								for(Item i : list){
									i.setCloud(0L);
									activity.itemDAO.update("item",i);
								}
								LocalBroadcastManager.getInstance(activity).sendBroadcast( new Intent(Constant.ACTION_UPDATE_DATA2));
							}

						}).show();
					}else{
						//call login platform
						if(activity.preferences.getString("prefence_cloud_platform", "").equals(getString(R.string.google_drive))) {
							activity.googleDriveManager.connect();
						}else{
							activity.dropboxManager.connect();
						}	

					}
					return true;
				}
			});
			//sync
			PreferenceScreen synchronization = (PreferenceScreen) findPreference("synchronization");
			synchronization.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					new AlertDialog.Builder(activity).setMessage(getString(R.string.dialog_sync_cloud))
					.setPositiveButton(getString(android.R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton(getString(android.R.string.yes),
							new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Checks run in order: first the logged-in flag, then the network,
							// then the platform choice. A sync starts only when both checks pass.
							if(!activity.preferences.getBoolean("prefence_cloud_logined", false)){
								activity.showToast(getString(R.string.not_logged_cloud));
							}else if(!activity.isNetworkConnected()){
								activity.showToast("No Internet");
							}else{
								if(activity.preferences.getString("prefence_cloud_platform", "").equals(getString(R.string.google_drive))){
									activity.googleDriveManager.syncFileTask(false,true);
								}else{
									activity.dropboxManager.syncFileTask(false,true);
								}
							}
						}

					}).show();
					return true;
				}

			});

			// The summary shows the label, a colon and the stored last-sync text; with nothing
			// stored it ends at the colon.
			CheckBoxPreference autoup = (CheckBoxPreference) findPreference("prefence_is_auto_cloud_update");
			autoup.setSummary(getString(R.string.last_cloud_sync)+":"+ activity.preferences.getString("prefence_last_cloud_update", ""));
		}
		

		@Override
		public void onResume() {
			super.onResume();
			// The change listener is active only between onResume and onPause. initLayout also
			// runs here to pick up preference changes made while the fragment was paused.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			initLayout();
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			//unregister broadcast receiver
			unregister();
		}
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Any key change rebuilds the whole layout, which also attaches fresh click listeners
			// to both preference screens.
			initLayout();
		}
		//receive the result of a cloud sync
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// The progress dialog is closed for both the success and the failure action.
				activity.closeProgDialog();	
				// The filter admits only ACTION_SYNC_COMPELETE and ACTION_SYNC_FAILED, so the else
				// branch is the failure case. Success also refreshes the last-sync summary through
				// initLayout.
				if(intent.getAction().equals(Constant.ACTION_SYNC_COMPELETE)){
					activity.showToast(getString(R.string.cloud_sync_compelete));
					initLayout();
				}
				else
					activity.showToast(getString(R.string.cloud_sync_failed));
				
			}
		}; 
		public void registerBroadcast(){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Constant.ACTION_SYNC_COMPELETE);
			intentFilter.addAction(Constant.ACTION_SYNC_FAILED);
			LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,intentFilter);
		}
		public void unregister(){
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		}
	}
}
