/*
 * Shows the app's settings screen: a toolbar, a record on/off checkbox, an ad banner, three
 * storage-size labels and a preference fragment that ties each preference to its side effect. The
 * fragment's listeners reach back into the activity through the static activity field to read
 * preferences and the item count, start the version check and refresh the storage labels. A
 * broadcast receiver listens for four actions about storage-path changes and version checks and
 * turns them into toasts, dialogs and label refreshes. The receiver is registered in onCreate and
 * unregistered in onDestroy, and the ad view is paused, resumed and destroyed along with the
 * activity.
 */
package com.zalvetro.catrecorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Constant;
import com.zalvetro.untils.AdmobUntil;
import com.zalvetro.untils.CheckVersionAsyncTask;
import com.zalvetro.untils.LanguageUntil;
import com.zalvetro.untils.NotiUntil;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;
import com.zalvetro.untils.ThemeUntil;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends ActivitySupport {
	final private static String TAG = "SettingActivity";

	private static SettingActivity activity;

	/**
	 * Set from AdmobUntil.showAD in onCreate; every lifecycle method checks it for null before
	 * using it.
	 */
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Fragment listeners reach this activity's preferences, itemDAO and initalizeStorage
		// through this static field, so it points at the instance created or resumed last and
		// is cleared when that instance is destroyed.
		activity = this;

		// Registered once here and unregistered once in onDestroy, so the two calls stay paired
		// for each instance.
		registerBroadcast();

		Toolbar toolbar = (Toolbar)findViewById(R.id.tl_custom);
		toolbar.setTitle(R.string.action_settings);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.linearLayout1).setBackgroundColor(ThemeUntil.getThemeBox(preferences));

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// The record switch defaults to on when the key has never been written.
		checkBox.setChecked(preferences.getBoolean("prefence_is_record", true));
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is stored before the listener returns.
				preferences.edit().putBoolean("prefence_is_record", isChecked).commit();
			}

		});

		adView = AdmobUntil.showAD(this, R.id.admob);

		// Fills the total, free and recording-size labels for the storage path currently held in
		// preferences.
		initalizeStorage();

		// replace rather than add, so the content frame holds a single settings fragment.
		getFragmentManager().beginTransaction().replace(R.id.content_frame,
				new Prefs1Fragment()).commit();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	} 

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		activity = this;
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		unregister();
		// Cleared only if the field still points here, so a newer instance that already set itself
		// is not wiped.
		if (activity == this) activity = null;
		super.onDestroy();
	}

	/**
	 * Preference fragment whose listeners act through the outer activity; it rebuilds its wiring
	 * whenever a shared preference changes.
	 */
	public static class Prefs1Fragment extends PreferenceFragment 
	implements SharedPreferences.OnSharedPreferenceChangeListener{
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// With readAgain false, the defaults from advanced_preferences are written only the
			// first time, and existing values are not overwritten.
			PreferenceManager.setDefaultValues(getActivity(), R.xml.advanced_preferences, false);
			addPreferencesFromResource(R.xml.fragmented_preferences);
			initLayout(getPreferenceScreen().getSharedPreferences());
		}

		/**
		 * Runs on create and again on every shared-preference change while the fragment is
		 * resumed. Each run looks up every preference again, resets entries and summaries and
		 * replaces the listeners, which is how summaries follow newly chosen values.
		 */
		public void initLayout(SharedPreferences sharedPreferences) {
			//cloud backup
			PreferenceScreen cloud_backup = (PreferenceScreen) findPreference("cloud_backup");
			cloud_backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// A logged-in user goes straight to CloudActivity with the stored platform;
					// otherwise a dialog lets them pick one.
					if (activity.preferences.getBoolean("prefence_cloud_logined", false)) {
						Intent backupIntent = new Intent(activity, CloudActivity.class);
						backupIntent.putExtra("platform",  activity.preferences.getString("prefence_cloud_platform", ""));
						startActivity(backupIntent);
						sendClickAction(TAG, activity.preferences.getString("prefence_cloud_platform", "") + "_login");
					} else {
						// The platform extra becomes the label text shown in this list, not a
						// fixed key.
						final CharSequence[] choiceList = {getString(R.string.google_drive), getString(R.string.DropBox)}; 
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(getString(R.string.cloud_backup));
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						// -1 opens the list with no item preselected.
						builder.setSingleChoiceItems(choiceList, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent backupIntent = new Intent(activity, CloudActivity.class);
								backupIntent.putExtra("platform",  choiceList[which].toString());
								startActivity(backupIntent);
								dialog.dismiss();
								if (which > -1) {
									sendSelectAction(TAG, choiceList[which].toString());
								}
							}           
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					return true;
				}
			});

			//theme
			final ListPreference themelp = (ListPreference) findPreference("prefence_theme");
			themelp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Acts only when the new value is one of the entry values; returning true lets
					// the value be stored in every case.
					if (themelp.findIndexOfValue(newValue.toString()) != -1) {
						ThemeUntil.changeToTheme(getActivity());
						sendClickAction(TAG, "theme");
					}
					return true;
				}
			});

			//language
			final ListPreference languagelp = (ListPreference) findPreference("prefence_language");
			languagelp.setEntries(LanguageUntil.getDisplayList(getActivity()));
			// Entry values are the positions as strings: with three display names the values are
			// "0", "1" and "2".
			int count = LanguageUntil.getDisplayList(getActivity()).length;
			String[] languageValues = new String[count];
			for (int i = 0; i < count; i++) {
				languageValues[i] = i + "";
			}
			languagelp.setEntryValues(languageValues);
			languagelp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (languagelp.findIndexOfValue(newValue.toString()) != -1) {
						LanguageUntil.changeToTheme(getActivity());
						sendClickAction(TAG, "language");
					}
					return true;
				}
			});

			//voice resource
			final ListPreference voiceResourceLp = (ListPreference) findPreference("prefence_voice_resouce");
			// The summary shows the label of the current value and is set again on each initLayout
			// run, so it follows changes.
			voiceResourceLp.setSummary(voiceResourceLp.getEntry().toString());

			//file type
			final ListPreference fileTypeLp = (ListPreference) findPreference("prefence_file_type");
			fileTypeLp.setSummary(fileTypeLp.getEntry().toString());

			//smart identify voice
			CheckBoxPreference smart_identify_voice = (CheckBoxPreference) findPreference("prefence_smart_identify_voice");
			smart_identify_voice.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// For a CheckBoxPreference newValue is a Boolean whose text is "true" or
					// "false"; voice source and file type are locked while smart identify is on.
					if (newValue.toString().equals("true")) {
						voiceResourceLp.setEnabled(false);
						fileTypeLp.setEnabled(false);
					} else {
						voiceResourceLp.setEnabled(true);
						fileTypeLp.setEnabled(true);
					}
					return true;
				}
			});
			// Sets the disabled state on load; re-enabling happens only through the listener
			// above.
			if (smart_identify_voice.isChecked()) {
				voiceResourceLp.setEnabled(false);
				fileTypeLp.setEnabled(false);
			}

			//Noti
			CheckBoxPreference fixtures_noti = (CheckBoxPreference) findPreference("prefence_is_fixtures_noti");
			fixtures_noti.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					if (newValue.toString().equals("true")) {
						// Notification text is the saved label, then the item count for id 1, then
						// the record label.
						NotiUntil.setNotiOngoing(getActivity(), R.drawable.ic_launcher, getString(R.string.app_name),
								getString(R.string.saved) + activity.itemDAO.getCount(1L) + getString(R.string.record), MainActivity.class);
						sendClickAction(TAG, "noti_enable");
					} else {
						NotiUntil.cancelNotiOngoing(getActivity());
						sendClickAction(TAG, "noti_unenable");
					}
					return true;
				}
			});

			//changestorepath
			String[] arrays = StorePathUntil.getStorePathList(getActivity());
			// Position 0 is labelled internal and every later position external, so a list of
			// three paths shows one internal entry and two external ones.
			for (int i = 0; i < arrays.length; i++) {
				if (i == 0) {
					arrays[0] = "[" + getString(R.string.internal_storage) + "]\n" + arrays[0];
				} else {
					arrays[i] = "[" + getString(R.string.external_storage) + "]\n" + arrays[i];
				}
			}
			final ListPreference changestorepath = (ListPreference) findPreference("prefence_store_path");
			changestorepath.setEntries(arrays);
			// Only the entries are replaced here; the entry values stay as declared for the
			// preference.
			changestorepath.setSummary(changestorepath.getEntry().toString());
			changestorepath.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int index = changestorepath.findIndexOfValue(newValue.toString());
					if (index != -1) {
						// The chosen position is handed to StorePathUntil, and the labels are
						// refreshed at once; the receiver refreshes them again on a success
						// broadcast.
						StorePathUntil.changeSetPath(getActivity(), activity.preferences, index);
						activity.initalizeStorage();
						if (index == 0) {
							sendSelectAction(TAG, "internal_storage");
						} else {
							sendSelectAction(TAG, "external_storage");
						}
					}
					return true;
				}
			});

			//share
			PreferenceScreen share = (PreferenceScreen) findPreference("share");
			share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.promo_app)
							+ " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
					sendClickAction(TAG, "share_app");
					return true;
				}
			});

			//version
			PreferenceScreen version = (PreferenceScreen) findPreference("version");
			PackageInfo pInfo;
			try {
				pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				// The title becomes the version name followed by the version label; if the lookup
				// fails, the declared title stays.
				version.setTitle(pInfo.versionName + getString(R.string.version));
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The receiver closes this dialog at the start of onReceive for any of its
					// four actions.
					activity.showProgDialog();
					try {
						String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
						CheckVersionAsyncTask task = new CheckVersionAsyncTask(activity, version);
						// The task is given the store page URL for this package along with the
						// installed version name.
						task.execute("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
						sendClickAction(TAG, "check_version");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			//about
			PreferenceScreen about = (PreferenceScreen) findPreference("about");
			about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="+ activity.getPackageName())));
					sendClickAction(TAG, "about");
					return true;
				}
			});

			CheckBoxPreference trashcan_auto = (CheckBoxPreference) findPreference("prefence_trashcan_auto");
			// Returning false rejects the change, so the checkbox never toggles and the click
			// opens the market instead.
			trashcan_auto.setTitle(getString(R.string.trashcan_auto) + getString(R.string.pro));
			trashcan_auto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					StringUntil.go2Market(getActivity());
					return false;
				}
			});

			final ListPreference tempboxlp = (ListPreference) findPreference("prefence_file_temp_limit");
			tempboxlp.setEntries(Constant.fileTempLimitList(getActivity()));
			tempboxlp.setSummary(tempboxlp.getEntry().toString());
			tempboxlp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int index = tempboxlp.findIndexOfValue(newValue.toString());
					// Positions 6 and 7 are refused. Picking position 3 stores it and logs
					// "tempbox(3)", while picking 6 keeps the old value and opens the market. A
					// value not in the list gives -1 and is accepted.
					if (index != 6 && index != 7) {
						sendSelectAction(TAG, "tempbox(" + index + ")");
						return true;
					} else {
						StringUntil.go2Market(getActivity());
						return false;
					}
				}
			});

			PreferenceScreen autosave = (PreferenceScreen) findPreference("autosave_contact");
			autosave.setTitle(getString(R.string.autosave_contact) + getString(R.string.pro));
			// Clearing the intent means a click runs only the listener below.
			autosave.setIntent(null);
			autosave.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					StringUntil.go2Market(getActivity());
					return false;
				}
			});

			//upgrade pro
			PreferenceScreen upgrade_pro = (PreferenceScreen) findPreference("upgrade_pro");
			upgrade_pro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					StringUntil.go2Market(getActivity());
					sendClickAction(TAG, "upgrade");
					return false;
				}
			});
		}

		@Override
		public void onResume() {
			super.onResume();
			// Registered only while resumed, so initLayout reruns only for changes made while the
			// fragment is visible.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			initLayout(sharedPreferences);
		}
	}

	/**
	 * Reads the storage settings from preferences each time it runs; it is called at create, after
	 * a path is picked, and on the storage-success broadcast.
	 */
	private void initalizeStorage() {
		TextView total = (TextView) findViewById(R.id.textView4);
		total.setText(StorePathUntil.getTotalStorage(context, preferences));

		TextView free = (TextView) findViewById(R.id.textView5);
		free.setText(StorePathUntil.getFreeStorage(context, preferences));

		TextView record = (TextView) findViewById(R.id.textView6);
		record.setText(StorePathUntil.getRecordStorage(context, preferences));
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Closes the progress dialog first, whichever of the four actions arrived.
			closeProgDialog();

			if (intent.getAction().equals(Constant.PREFENCE_CHANGE_STORAGE_SUCCESS)) {

				initalizeStorage();

				showToast(getString(R.string.change_storage_success));

			} else if (intent.getAction().equals(Constant.PREFENCE_CHANGE_STORAGE_FAILED)) {

				showToast(getString(R.string.change_storage_failed)); 

			} else if (intent.getAction().equals(Constant.ACTION_CHECK_VERSION_NEW)) {

				closeProgDialog();

				// Cannot be dismissed by touching outside; "yes" opens this package's market page
				// and "cancel" only closes the dialog.
				new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)//設定圖片
				.setMessage(getString(R.string.dialog_new_version))//訊息內容
				.setCancelable(false)//點空白處不會取消
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {//取消按鈕
					}
				})
				.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {//確認按鈕
						activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="+ activity.getPackageName())));
					}
				})
				.show();

			} else if (intent.getAction().equals(Constant.ACTION_CHECK_VERSION_NOT)) {

				closeProgDialog();
				showDialog(getString(R.string.dialog_not_new_version));

			}
		}
	};

	/**
	 * Listens for storage change success or failure and for the new-version and no-new-version
	 * results of the version check.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.PREFENCE_CHANGE_STORAGE_SUCCESS);
		filter.addAction(Constant.PREFENCE_CHANGE_STORAGE_FAILED);
		filter.addAction(Constant.ACTION_CHECK_VERSION_NEW);
		filter.addAction(Constant.ACTION_CHECK_VERSION_NOT);
		context.registerReceiver(receiver, filter);
	}

	public void unregister() {
		// Unregistering a receiver that is not registered throws, so this is called only from
		// onDestroy, matching the single registration in onCreate.
		context.unregisterReceiver(receiver);
	}

	
}
