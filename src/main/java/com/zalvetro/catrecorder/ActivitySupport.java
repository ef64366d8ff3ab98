/*
 * Base activity for subclasses, handling shared setup. In onCreate it loads the default shared
 * preferences, opens an ItemDAO, prepares a loading ProgressDialog and starts Crashlytics through
 * Fabric. It then fetches the app tracker from GlobalApp and applies the saved theme and language
 * before calling the superclass. Later lifecycle callbacks report activity start and stop to
 * Google Analytics and send a screen view on each resume. The tracker is held in a static field,
 * so the static send*Action helpers post through whichever instance's onCreate ran last, and they
 * can only be used after at least one such onCreate.
 */
package com.zalvetro.catrecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.untils.LanguageUntil;
import com.zalvetro.untils.ThemeUntil;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

public class ActivitySupport extends AppCompatActivity {

	private ProgressDialog dialog ; 
	protected Context context;
	public SharedPreferences preferences;
	public ItemDAO itemDAO;
	private static final String TAG = "ActivitySupport"; 
	private static Tracker tracker ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		itemDAO = new ItemDAO(this);
		dialog = new ProgressDialog(context);
		dialog.setMessage(getString(R.string.loading));
		Fabric fabric = new Fabric.Builder(this).kits(new Crashlytics()).debuggable(true).build();
		Fabric.with(fabric);
		
		//analytic
        GlobalApp application = (GlobalApp) getApplication();
        tracker = application.getTracker(GlobalApp.TrackerName.APP_TRACKER);
        tracker.enableExceptionReporting(true);
        
		//set theme and language
		ThemeUntil.onActivityCreateSetTheme(this,Integer.valueOf(preferences.getString("prefence_theme","0")));
		LanguageUntil.onActivityCreateSetLanguage(this,Integer.valueOf(preferences.getString("prefence_language", "0")));
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    GoogleAnalytics.getInstance(context).reportActivityStart(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// The screen name is the runtime subclass's simple name, e.g. "CloudActivity", so each hit
		// is attributed to the concrete screen rather than to this base class.
		tracker.setScreenName(this.getClass().getSimpleName());
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	@Override
	protected void onPause() {
		super.onPause();
	
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(context).reportActivityStop(this);
	}
	@Override
	public void onDestroy() {
		// The loading dialog is dismissed before the superclass tears the activity down, so a
		// dialog still showing is not left on a destroyed window.
		dialog.dismiss();
		super.onDestroy();
	}

	public void showMessage(String msg){
		Log.i(TAG, msg);
	}

	public void showProgDialog(){
		dialog.show();
	}

	public ProgressDialog getProgDialog(){
		return dialog;
	}
	
	public void closeProgDialog(){
		dialog.dismiss();
	}

	public void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public void hideKeyvoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    			
		// Uses the decor view's window token, so the keyboard is hidden whichever view currently
		// has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);  // hide soft keyboard

	}

	public void showDialog(String msg){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.app_name))
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
			// The OK button has no action of its own; the builder closes the dialog on click, and
			// setCancelable(false) means the back key cannot close it.
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		}).show();
	}
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// When there is no active network (null), the device counts as offline. A network that is
		// still connecting already counts as connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	} 
	/**
	 * Sends an event with action "ItemClick", labelled with the given name; sendMenuAction and
	 * sendSelectAction differ only in their action strings.
	 */
	public static void sendClickAction(String category,String name){
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction("ItemClick")
        .setLabel(name)
        .build());
	}
	public static void sendMenuAction(String category,String name){
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction("MenuClick")
        .setLabel(name)
        .build());
	}
	public static void sendSelectAction(String category,String name){
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction("ItemSelect")
        .setLabel(name)
        .build());
	}
}
