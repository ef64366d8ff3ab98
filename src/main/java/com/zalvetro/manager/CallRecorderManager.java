/*
 * Records one phone call at a time. setInit picks the audio source and file type from preferences,
 * builds a dated folder and file path from the given name and prepares either MediaRecordFunc (AMR
 * or 3GP) or AudioMeterThread (WAV). start then records unless the number is ignored, and stop
 * ends it and stores an Item row. The singleton's fields carry this state between calls, so
 * setInit must come before start. If start throws with smart identify on, findRecordingSolution
 * writes the next of five fallback source and type pairs into preferences and retries, restoring
 * the user's choices once all fail.
 */
package com.zalvetro.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvetro.audiountils.AudioMeterThread;
import com.zalvetro.audiountils.MediaRecordFunc;
import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.DetailActivity;
import com.zalvetro.catrecorder.MainActivity;
import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;
import com.zalvetro.db.ItemDAO;
import com.zalvetro.untils.NotiUntil;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * <p>Initialization, start and stop to control in here. <br>
 * Recording also control MediaRecord and AudioRecord to use.</p>
 */
public class CallRecorderManager {

	/**
	 * Built on the first getIntance call; clear() sets it back to null so the next call builds a
	 * new one with a new context.
	 */
	private static CallRecorderManager callRecorderManager;
	private Context context;
	protected SharedPreferences preferences;
	private AudioManager audioManager;
	private final String TAG = "CallRecorderManager";
	private ItemDAO itemDAO;
	private boolean isRecording = false;
	private final int MEDIA_RECORD_MODE = 0, AUDIO_RECORD_MODE = 1,
			kindCount = 6; // totle 6 test to Identify voice
	/**
	 * reTryIndex is 0 when no fallback is running; oriExtension and oriSource keep the user's
	 * file-type and source codes while smart identify overwrites them, so they can be written back
	 * at the end.
	 */
	private int recordMod = MEDIA_RECORD_MODE, reTryIndex = 0, oriExtension = 0, oriSource = 0; // For smart identify voice
	private MediaRecordFunc mediaRecordFunc;
	private AudioMeterThread audioMeterThread;
	/**
	 * Set by setInit and read by start, stop and writeDB; filePath ends as the full file path with
	 * its extension.
	 */
	protected String fileName, fileExtension, filePath, phoneNum;
	protected long incomingTime;

	/**
	 * The first caller's context is kept; later contexts are ignored until clear() runs.
	 */
	public static CallRecorderManager getIntance(Context context) {
		if (callRecorderManager == null) {
			callRecorderManager = new CallRecorderManager(context);
		}
		return callRecorderManager;
	}

	public CallRecorderManager(Context context) {
		this.context = context;
		this.itemDAO = new ItemDAO(context);
		this.preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		this.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Only nulls this object's references; the recorder objects came from their own getInstance
	 * calls.
	 */
	public void clear() {
		callRecorderManager = null;
		audioMeterThread = null;
		mediaRecordFunc = null;
	}

	/**
	 * Refuses while recording, so a running recorder's path and mode are never replaced mid-call.
	 */
	public void setInit(String fname) {
		if (isRecording) {
			Log.e(TAG, "Error, recording, it can't init.");
			return;
		}

		/* Start if 'smart identify voice' */
		if (preferences.getBoolean("prefence_smart_identify_voice",
				true) && reTryIndex == 0) { // use android os defult recorder
			Log.i(TAG, "---Start smart identify voice---");
			// Only on a first attempt (reTryIndex 0): saves the user's source and type, then
			// forces both codes to 0 (voice call, AMR) so the fallback chain starts from the first
			// pair. Integer.valueOf throws NumberFormatException if a stored string is not a
			// number.
			oriSource = Integer.valueOf(preferences.getString(
					"prefence_voice_resouce", "0"));
			oriExtension = Integer.valueOf(preferences.getString(
					"prefence_file_type", "0"));
			preferences.edit().putString("prefence_file_type", "0")
					.commit();
			preferences.edit().putString("prefence_voice_resouce", "0")
					.commit();

			Log.i(TAG, "Trying Mediarecord and voice_call.");
		}
		/* End */

		int voiceResouce = MediaRecorder.AudioSource.VOICE_CALL;
		// Codes 0 to 6 map to MediaRecorder audio sources; any other code keeps VOICE_CALL.
		int myethodResouce = Integer.valueOf(preferences.getString(
				"prefence_voice_resouce", "0"));
		switch (myethodResouce) {
		case 0:
			voiceResouce = MediaRecorder.AudioSource.VOICE_CALL;
			break;
		case 1:
			voiceResouce = MediaRecorder.AudioSource.MIC;
			break;
		case 2:
			voiceResouce = MediaRecorder.AudioSource.VOICE_UPLINK;
			break;
		case 3:
			voiceResouce = MediaRecorder.AudioSource.VOICE_DOWNLINK;
			break;
		case 4:
			voiceResouce = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
			break;
		case 5:
			voiceResouce = MediaRecorder.AudioSource.CAMCORDER;
			break;
		case 6:
			voiceResouce = MediaRecorder.AudioSource.VOICE_RECOGNITION;
			break;
		default:
			break;
		}

		String mediaExtension = ".amr";
		int mediaFormat = MediaRecorder.OutputFormat.AMR_NB;
		// Reset on every call so a WAV attempt does not carry into the next one; an unknown type
		// code therefore ends as .amr with MediaRecorder.
		recordMod = MEDIA_RECORD_MODE;
		int mediaType = Integer.valueOf(preferences.getString(
				"prefence_file_type", "0"));
		switch (mediaType) {
		case 0:
			mediaExtension = ".amr";
			mediaFormat = MediaRecorder.OutputFormat.AMR_NB;// Only MediaRecord
															// can use
			break;
		case 1:
			mediaExtension = ".3gp";
			mediaFormat = MediaRecorder.OutputFormat.THREE_GPP; // Only
																// MediaRecord
																// can use
			break;
		case 2:
			mediaExtension = ".wav";
			recordMod = AUDIO_RECORD_MODE;
			break;
		default:
			break;
		}

		File file;
		// check record folder is exists
		filePath = StorePathUntil.getSetPath(context, preferences)
				+ StringUntil.getDateStr();
		// At this point filePath holds only the folder: the storage path plus the date string.
		file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// setting those parameters
		phoneNum = fname.substring(fname.lastIndexOf("_") + 1, fname.length());
		fileName = fname;
		fileExtension = mediaExtension;
		// Now the full path, e.g. folder + separator + "in_home_0912" + ".amr".
		filePath = filePath + File.separator + fileName + fileExtension;
		incomingTime = new Date().getTime();

		Log.i(TAG, "---Setting parameters---");
		Log.i(TAG, "Phone Num:" + phoneNum);
		Log.i(TAG, "File Name:" + fileName);
		Log.i(TAG, "File Extension:" + fileExtension);
		Log.i(TAG, "File Path:" + filePath);
		Log.i(TAG, "IncomingTime:" + incomingTime);
		Log.i(TAG, "VoiceResource:" + myethodResouce);

		// check file is exists
		file = new File(filePath);
		if (!file.exists()) {
			try {
				// A failed create is only printed; setup continues and start may then fail.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// init
		if (recordMod == AUDIO_RECORD_MODE) {
			audioMeterThread = AudioMeterThread.getInstance();
			audioMeterThread.setVoiceSource(voiceResouce);
			// AudioMeterThread receives the storage root as well as the file path.
			audioMeterThread.setOutputFile(
					StorePathUntil.getSetPath(context, preferences), filePath);
			Log.i(TAG, "AUDIO_RECORD_MODE init done.");
		} else {
			mediaRecordFunc = MediaRecordFunc.getInstance();
			mediaRecordFunc.setVoiceSource(voiceResouce);
			mediaRecordFunc.setOutputFile(filePath);
			mediaRecordFunc.setFormat(mediaFormat);
			Log.i(TAG, "MEDIA_RECORD_MODE init done.");
		}

		// settin audio MODE
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		if (preferences.getBoolean("prefence_is_stronger_voice", true)) {
			// The last argument 0 passes no volume flags, so no volume UI is shown.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
					0);
		}
	}

	/**
	 * Shares its lock with stop, so the two never interleave; a retry from findRecordingSolution
	 * re-enters this method on the same thread, which Java's reentrant monitors allow.
	 */
	public synchronized void start() {
		if (isRecording) {
			Log.e(TAG, "Error, recording, it can't start.");
			return;
		}

		// Ignored numbers return here with isRecording still false, so a later stop does nothing.
		if (isIgnore()) {
			return;
		}

		try {
			if (recordMod == AUDIO_RECORD_MODE) {
				Log.i(TAG, "AUDIO_RECORD_MODE staring.");
				audioMeterThread.startRecording();
			} else {
				Log.i(TAG, "MEDIA_RECORD_MODE staring.");
				mediaRecordFunc.startRecordAndFile();
			}

			// Set only after the recorder started without throwing. If a fallback pair succeeded,
			// its codes stay in preferences and reTryIndex returns to 0, so the next setInit saves
			// them as the originals.
			isRecording = true;
			reTryIndex = 0; // If success
			Log.i(TAG, "===Start resording===");

			// sometime earpiece audio to loudspeaker
			if (preferences.getBoolean("prefence_is_auto_loudspeaker",
					false)) {
				audioManager.setSpeakerphoneOn(true);
			}
		}

		catch (Exception e) {
			// Any recorder exception lands here with isRecording still false; both branches delete
			// the attempt's file.
			if (preferences.getBoolean("prefence_smart_identify_voice",
					true)) {
				// The next try may use another extension: drop this try's file first.
				StorePathUntil.deleteFileAndDirectory(filePath);
				findRecordingSolution();
			} else {
				StorePathUntil.deleteFileAndDirectory(filePath);
				showExceptionNoti();
			}
		}
	}

	/**
	 * Does nothing unless a start succeeded.
	 */
	public synchronized void stop() {
		try {
			if (isRecording) {
				// Gives the audio mode and loudspeaker back before anything here can fail
				audioManager.setMode(AudioManager.MODE_NORMAL);
				if (preferences.getBoolean("prefence_is_auto_loudspeaker",
						false)) {
					audioManager.setSpeakerphoneOn(false);
				}

				// Stop
				if (recordMod == AUDIO_RECORD_MODE) {
					audioMeterThread.stopRecording();
				} else {
					mediaRecordFunc.stopRecordAndFile();
				}
				Log.i(TAG, "===Stop recording===");

				// DB recording
				writeDB();

				// Count of recordings not yet seen; e.g. a stored 2 becomes 3 and the notification
				// reads "3 " plus the new_recording text.
				int newRecord = preferences.getInt(
						"prefence_new_recording", 0) + 1;
				preferences.edit()
						.putInt("prefence_new_recording", newRecord)
						.commit();

				if (preferences.getBoolean(
						"prefence_is_recording_icon", true)) {
					NotiUntil.setNotiType(context, R.drawable.ic_noti,
							context.getString(R.string.app_name), newRecord
									+ " "
									+ context.getString(R.string.new_recording),
							MainActivity.class);
				}

				isRecording = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed stop or write still ends this recording, so the next call can start one.
			isRecording = false;
		}

	}

	public boolean isRecording() {
		return isRecording;
	}

	public boolean isIgnore() {
		return isIgnore(phoneNum);
	}

	/**
	 * A number is ignored when the "ignore" table has a row for it; isIgnore() checks the phoneNum
	 * set by setInit, so it needs setInit first.
	 */
	public boolean isIgnore(String phone) {
		return itemDAO.getContactByPhone("ignore", phone) != null;
	}

	public boolean isShowRecordingIcon() {
		return preferences.getBoolean("prefence_is_recording_icon",
				true);
	}

	public boolean isRejectBT() {
		return preferences.getBoolean("prefence_is_reject_bt", true);
	}

	public boolean isAuthRecord() {
		return preferences.getBoolean("prefence_is_record", true);
	}

	
	/*** smart identify voice ***/
	private void findRecordingSolution() {
		// Works through the pairs by writing type and source codes into preferences, which setInit
		// reads back; each failed start calls here again from its catch, so the chain recurses
		// until a start succeeds or reTryIndex reaches kindCount (6).
		reTryIndex++;
		// Below Honeycomb the first failure goes straight to the end branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && reTryIndex < kindCount) {
			if (reTryIndex == 1) { // use audiorecord and vioce call
				preferences.edit()
						.putString("prefence_file_type", "2").commit();
				preferences.edit()
						.putString("prefence_voice_resouce", "0")
						.commit();
				Log.w(TAG, "retring Audiorecord and voice_call");
			}

			else if (reTryIndex == 2) { // use mediarecord and vioce
										// communication
				preferences.edit()
						.putString("prefence_file_type", "0").commit();
				preferences.edit()
						.putString("prefence_voice_resouce", "4")
						.commit();
				Log.w(TAG, "retring Mediarecord and voice_communication");
			}

			else if (reTryIndex == 3) { // * use audiorecord and vioce
										// communication
				preferences.edit()
						.putString("prefence_file_type", "2").commit();
				preferences.edit()
						.putString("prefence_voice_resouce", "4")
						.commit();
				Log.w(TAG, "retring Audiorecord and voice_communication");
			}

			else if (reTryIndex == 4) { // * use mediarecord and mic to try
				preferences.edit()
						.putString("prefence_file_type", "0").commit();
				preferences.edit()
						.putString("prefence_voice_resouce", "1")
						.commit();
				Log.w(TAG, "retring Mediarecord and mic");
			}

			else if (reTryIndex == 5) { // * use audiorecord and mic to try
				preferences.edit()
						.putString("prefence_file_type", "2").commit();
				preferences.edit()
						.putString("prefence_voice_resouce", "1")
						.commit();
				Log.w(TAG, "retring Audiorecord and mic");
			}
			
			// The failed attempt's fileName is reused, so only the extension and source can differ
			// on the retry.
			setInit(fileName);
			start();
		} else {						//***try end***//				
			Log.i(TAG, "---End smart identify voice---");
			// Writes back the codes saved when reTryIndex was 0 and resets the counter, so the
			// next call starts a fresh chain.
			preferences.edit()
					.putString("prefence_file_type",
							String.valueOf(oriExtension)).commit();
			preferences.edit()
					.putString("prefence_voice_resouce",
							String.valueOf(oriSource)).commit();
			reTryIndex = 0;
			StorePathUntil.deleteFileAndDirectory(filePath);
			showExceptionNoti();
		}
	}

	private void showExceptionNoti() {
		NotiUntil.setNotiWARNING(context, R.drawable.ic_launcher,
				context.getString(R.string.app_name),
				context.getString(R.string.dialog_not_support_device),
				MainActivity.class);
	}

	/**
	 * The category is the text between the first and last underscore, e.g. "in_home_0912" gives
	 * "home"; with a single underscore, as in "x_0912", substring(2, 1) throws, stop's catch
	 * clears isRecording and the counter and notification are skipped.
	 */
	private void writeDB() {
		String catagoryName = fileName.substring(fileName.indexOf("_") + 1,
				fileName.lastIndexOf("_"));
		String pnum = phoneNum;
		String extension = fileExtension;
		String sFileName = fileName + extension;
		String mediaTime = "??:??:??";
		boolean isFavorite = false;
		boolean isCUpload = false;

		// for MediaRecord use
		try {
			// If reading the length throws, mediaTime stays "??:??:??".
			mediaTime = StringUntil.getMediaLenth(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// numbers marked for auto-save are stored, and uploaded when logged in to the cloud
		if (itemDAO.getContactByPhone("autosave", pnum) != null) {
			isFavorite = true;
			if (preferences.getBoolean("prefence_cloud_logined", false)) {
				isCUpload = true;
			}
		}

		Item item = new Item(0L, incomingTime, "", "", sFileName,
				mediaTime, pnum, catagoryName, extension,
				isCUpload ? 1 : 0, isFavorite ? 1 : 0);
		// The returned item supplies the id passed to DetailActivity below.
		item = itemDAO.insert(context, item);

		// Favorites send ACTION_UPDATE_DATA2 and other recordings ACTION_UPDATE_DATA1, each
		// through the local broadcast manager.
		if (!isFavorite) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					new Intent(Constant.ACTION_UPDATE_DATA1));
		} else {
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					new Intent(Constant.ACTION_UPDATE_DATA2));
		}

		// is show details
		if (preferences.getBoolean("prefence_is_after_detail", false)) {
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("table", "item");
			intent.putExtra("id", item.getId());
			// NEW_TASK lets startActivity work when context is not an Activity, such as a service
			// or application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		Log.i(TAG, "Insert DB:" + sFileName);
	}

}
