/*
 * Records phone calls on commands carried in start intents. An incoming-number command stores the
 * caller; a call-start command decides whether and how to record; a call-end command stops the
 * recorder and the service. The number and direction are kept in fields between start commands, so
 * a call-start without a number records only when an incoming-number command came first. Recording
 * goes through the shared CallRecorderManager, and a foreground notification is posted for a
 * Bluetooth refusal, an ignored number or an active recording. onDestroy stops the recorder again,
 * however the service ends.
 */
package com.zalvetro.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.MainActivity;
import com.zalvetro.db.Constant;
import com.zalvetro.manager.CallRecorderManager;
import com.zalvetro.untils.PermissionUntil;
import com.zalvetro.untils.StringUntil;

import java.util.Date;

public class RecorderService extends Service {

	private final String TAG = "RecorderService";

	/**
	 * Kept between onStartCommand calls on the same service instance; set by the incoming-number
	 * command or by an outgoing call-start.
	 */
	private String phoneNumber,type;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand()");
		try {
			// Check permission
			if (!PermissionUntil.checkRecord_audio(this)) {
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}

			// A missing code reads as 0; any code not matched below reaches the default branch and
			// stops the service.
			int commandCode = intent.getIntExtra("commandCode", 0);
			switch (commandCode) {
			case Constant.STATE_CALL_START:

				// A phoneNumber extra marks an outgoing call. Without it, the stored type must be
				// "In" from an earlier incoming-number command; otherwise the call counts as
				// unknown and nothing is recorded.
				if (intent.getStringExtra("phoneNumber") != null) {
					// out going
					this.phoneNumber = intent.getStringExtra("phoneNumber");
					this.type = "Out";
				} else if (!"In".equals(type)) {
					// unknown
					return super.onStartCommand(intent, flags, startId);
				}

				// Joins the date-time string, the direction and the number with underscores; for
				// example, a stored incoming number 5551234 gives <date-time>_In_5551234.
				String fileName = StringUntil.getDateTimeStr() + "_" + type + "_" + phoneNumber;
				final CallRecorderManager callRecorderManager = CallRecorderManager.getIntance(RecorderService.this);

				// check authorization and recording state
				if (!callRecorderManager.isAuthRecord() || callRecorderManager.isRecording()) {
					Log.w(TAG, "onStartCommand():recording or not auth record");
					return super.onStartCommand(intent, flags, startId);
				}

				// check bluetooth rejection mode
				if (callRecorderManager.isRejectBT()) {
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					
					// API 14 and above check the headset profile itself; older versions refuse
					// whenever the adapter is switched on.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						int profileConnectionState = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);

						if (profileConnectionState == BluetoothProfile.STATE_CONNECTED) {
							Log.i(TAG, "Enable reject bt connection.");
							
							showNotification(this, R.drawable.ic_noti, getString(R.string.app_name),
									getString(R.string.bt_unenable_descrip),MainActivity.class);
							


							break;

						} else {
							startRecording(fileName, callRecorderManager);
						}
					} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {

						Log.i(TAG, "Enable reject bt connection.");

						showNotification(this, R.drawable.ic_noti, getString(R.string.app_name),
								getString(R.string.bt_unenable_descrip),MainActivity.class);

						break;

					} else {
						
						startRecording(fileName,callRecorderManager);
					}
				} else {
					
					startRecording(fileName,callRecorderManager);

				}

				break;
			case Constant.STATE_INCOMING_NUMBER:
				this.phoneNumber = intent.getStringExtra("phoneNumber");
				this.type = "In";

				break;
			case Constant.STATE_CALL_END:
				// Stops the shared recorder before ending the service; onDestroy calls stop again.
				CallRecorderManager.getIntance(RecorderService.this).stop();
				stopSelf();

				break;
			default:
				stopSelf();
				break;
			}

		} catch (Exception e) {
			// Exceptions are only logged here; the service is not stopped.
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * An ignored number gets an informational notification instead of a recording. Otherwise
	 * setInit runs before start so the recorder has its file name, and the recording notification
	 * appears only when the user has enabled the recording icon.
	 */
	public void startRecording(String fileName,CallRecorderManager callRecorderManager){
		// check ignore number
		if (callRecorderManager.isIgnore(phoneNumber)) {
			showNotification(this, android.R.drawable.presence_audio_online,
							getString(R.string.app_name), getString(R.string.ignore_recorder),
							MainActivity.class);				
		} else {
			// start recording
			callRecorderManager.setInit(fileName);
			callRecorderManager.start();
			if(callRecorderManager.isShowRecordingIcon())	
				showNotification(this,android.R.drawable.presence_audio_busy,
						getString(R.string.app_name), getString(R.string.recordering),
						MainActivity.class);	
		}
		
	}

	public void showNotification(Context context, int smallIcon,
			final String contentTitle, final String contentText,
			Class<?> activity) {
		Intent notifyIntent = new Intent(context, activity);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Creates the PendingIntent
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		Notification myNoti = builder.setContentIntent(appIntent)
				.setSmallIcon(smallIcon).setTicker(contentText)
				.setWhen(new Date().getTime()).setAutoCancel(true)
				.setContentTitle(contentTitle).setContentText(contentText)
				.build();

		// Every notification this service posts uses id 101, so each call replaces the previous
		// one; the service becomes foreground only once one of them has been shown.
		this.startForeground(101, myNoti);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
		CallRecorderManager.getIntance(RecorderService.this).stop();
	}

}
