/*
 * Holds app-wide constants: integer call-state codes, broadcast action names, SharedPreferences
 * keys and several option lists. ItemDAO reads the stored PREFENCE_FILE_TEMP_LIMIT value as an
 * index into fileTempLimitList to get its cap on stored records. It also reads PREFENCE_TRASHCAN
 * to decide whether a deleted recording goes to the trashcan table or is removed outright.
 */
package com.zalvetro.db;

import android.content.Context;

import com.zalvetro.catrecoder.lite.R;

public class Constant {
    /**
     * The three call-state codes are the distinct values 0, 1 and 2, so any stored or compared
     * code depends on these exact numbers staying unique.
     */
    public static final int STATE_CALL_START = 0;
    public static final int STATE_INCOMING_NUMBER = 1;
    public static final int STATE_CALL_END = 2;

    /**
     * Broadcast action names; a sender and a receiver only match when they use the identical
     * string, so edit them here rather than retyping them elsewhere.
     */
    public static String ACTION_UPDATE_DATA1 = "com.zalvetro.catrecoder.liteaction_update_data1";
    public static String ACTION_UPDATE_DATA2 = "com.zalvetro.catrecoder.liteaction_update_data2";
    public static String ACTION_UPDATE_TRASHCAN = "com.zalvetro.catrecoder.liteaction_update_trashcan";
    public static String ACTION_SYNC_DELETE_COMPELETE = "com.zalvetro.catrecoder.liteaction_sync_delete_compelete";
    public static String ACTION_SYNC_DELETE_FAILED = "com.zalvetro.catrecoder.liteaction_sync_delete_failed";
    public static String ACTION_SYNC_COMPELETE = "com.zalvetro.catrecoder.liteaction_sync_compelete";
    public static String ACTION_SYNC_FAILED = "com.zalvetro.catrecoder.liteaction_sync_failed";
    public static String ACTION_CHECK_VERSION_NEW = "com.zalvetro.catrecoder.liteaction_check_version_new";
    public static String ACTION_CHECK_VERSION_NOT = "com.zalvetro.catrecoder.liteaction_check_version_not";
    public static String MESSAGE_RECORDING_NOT_WORKING = "message_recording_not_working";


    public static String memoKey = "(*content*)";

    public static int countdownDay = 7;

    /**
     * Seven labels in a fixed order; a position into this array points at a different entry if
     * items are inserted, removed or reordered.
     */
    public static String[] voiceList = {"Voice Call", "Mic", "Voice UpLink",
            "Voice DownLink", "Voice Communication", "Camcorder", "Voice Recognition"};

    /**
     * Three format labels at positions 0 to 2.
     */
    public static String[] fileTypeList = {"AMR", "3GP", "WAV"};

    /**
     * Builds a fresh eight-entry array on every call because the last two entries append the
     * localized R.string.pro text, which needs a Context. ItemDAO.checkDBLimit runs
     * Integer.parseInt on the entry at the stored position. With the default position "4" that
     * entry is "100", so the item table keeps at most 100 rows whose store is 0.
     */
    public static String[] fileTempLimitList(Context context) {
        return new String[]{"5", "10", "20", "40", "100", "200",
                "500"+context.getString(R.string.pro),"1000"+context.getString(R.string.pro)};
    }

    /**
     * Keys into the default SharedPreferences; changing a key string leaves previously saved
     * values unreachable under the new key.
     */
    public static final String PREFENCE_CLOUD_LOGINED = "prefence_cloud_logined";
    public static final String PREFENCE_INIT_APP = "prefence_init_app2";
    public static final String PREFENCE_LAST_CLOUD_UPDATE = "prefence_last_cloud_update";
    public static final String PREFENCE_CLOUD_PLATFORM = "prefence_cloud_platform";
    public static final String PREFENCE_IS_AUTO_CLOUD_UPDATE = "prefence_is_auto_cloud_update";
    public static final String PREFENCE_IS_REJECT_BT = "prefence_is_reject_bt";
    public static final String PREFENCE_IS_AUTO_LOUDSPEAKER = "prefence_is_auto_loudspeaker";
    public static final String PREFENCE_IS_STRONGER_VOICE = "prefence_is_stronger_voice";
    public static final String PREFENCE_IS_FIXTURES_NOTI = "prefence_is_fixtures_noti";
    public static final String PREFENCE_FILE_TYPE = "prefence_file_type";
    public static final String PREFENCE_IS_AFTER_DETAIL = "prefence_is_after_detail";
    public static final String PREFENCE_LANGUAGE = "prefence_language";
    /**
     * ItemDAO reads this as a string and parses it into an int index into fileTempLimitList, so
     * the stored value must be a numeric string from 0 to 7.
     */
    public static final String PREFENCE_FILE_TEMP_LIMIT = "prefence_file_temp_limit";
    public static final String PREFENCE_STORE_PATH = "prefence_store_path";
    public static final String PREFENCE_CHANGE_STORAGE_SUCCESS = "prefence_change_storge_success";
    public static final String PREFENCE_CHANGE_STORAGE_FAILED = "prefence_change_storge_failed";
    public static final String PREFENCE_IS_RECORD = "prefence_is_record";
    /**
     * ItemDAO.delete2Trashcan reads this boolean with a default of true, so trashcan mode is on
     * until the preference is set to false.
     */
    public static final String PREFENCE_TRASHCAN = "prefence_trashcan";
    public static final String PREFENCE_TRASHCAN_AUTO = "prefence_trashcan_auto";
    public static final String PREFENCE_LAST_TRASHCAN_UPDATE = "prefence_last_trashcan_update";
    public static final String PREFENCE_VOICE_RESOURCE = "prefence_voice_resouce";
    public static final String PREFENCE_IS_RECORDING_ICON = "prefence_is_recording_icon";
    public static final String PREFENCE_NEW_RECORDING = "prefence_new_recording";
    public static final String PREFENCE_ONLY_WIFI_CONNECT = "prefence_only_wifi_connect";

    public static final String PREFENCE_THEME = "prefence_theme";

    public static final String PREFENCE_SMART_IDENTIFY_VOICE = "prefence_smart_identify_voice";



    public static final String appKey = "YOUR_APP_KEY";


}
