/*
 * Removes trash items whose retention time has run out. Each such item's database row is deleted
 * first, then its file, which is found under the current storage root, the yyyyMMdd folder of its
 * recording date and its file name. A failure on one item is printed and skipped so the rest are
 * still checked.
 */
package com.zalvetro.untils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvetro.db.Constant;
import com.zalvetro.db.Item;
import com.zalvetro.db.ItemDAO;

import java.util.Date;
import java.util.List;

public class TrashcanUntil {
    private static final String TAG = "TrashcanUntil";

    public static void deleteExpired(Context context, ItemDAO itemDao, SharedPreferences sharedPref) {
        List<Item> item_list = itemDao.getTrashcanAll();
        Log.i(TAG, "Check files count:" + item_list.size());
        for(Item item:item_list) {
            // An item deleted N days ago is purged once countdownDay − N drops below 1, that is,
            // once N reaches countdownDay.
            if((Constant.countdownDay - Math.abs(StringUntil.daysOfTwo(item.getDeletedatetime(), new Date().getTime()))) < 1) {
                try {
                    itemDao.delete("trashcan", item.getId());
                    String deleteFilePath = StorePathUntil.getSetPath(context, sharedPref) + StringUntil.long2dateStr(item.getDatetime())
                            + "/" + item.getFileName();
                    StorePathUntil.deleteFileAndDirectory(deleteFilePath);

                    Log.i(TAG, "Delete file:" + item.getFileName());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The check time is saved and the broadcast is sent even when nothing was deleted.
        sharedPref.edit().putLong("prefence_last_trashcan_update", new Date().getTime()).commit();
        context.sendBroadcast(new Intent(Constant.ACTION_UPDATE_TRASHCAN));
    }
}
