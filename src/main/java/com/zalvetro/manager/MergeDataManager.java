/*
 * Prepares database items for display, changing them in place. Each item gets a title from a
 * matching contact name or its phone number, a subtitle with relative and clock time, a cleared
 * check flag, a contact id and a file path under the configured storage folder. Contacts are
 * looked up once for the whole list, then matched to each item by exact number.
 */
package com.zalvetro.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;
import com.zalvetro.untils.ContactUntil;
import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//管理数据，处理好数据以供显示
public class MergeDataManager {
    private static final String TAG = "MergeDataManager";

    /**
     * Returns the list it was given. Its time grows with items times contacts, because each item
     * scans the contact list.
     */
    public static List<Item> merageData(Context context, SharedPreferences preferences, List<Item> dbList) {
        long startTime = System.currentTimeMillis();
        //get contact data
        ArrayList<Map<String, String>> contactInfo = ContactUntil.getContactInfoByPhone(context, dbList);
        Log.i(TAG, "load contact time: " + (System.currentTimeMillis() - startTime) + "ms");
        startTime = System.currentTimeMillis();

        for (Item item : dbList) {
            String key = null;
            String contactId = "";
            for (Map<String, String> map : contactInfo) {
                // The first contact whose number equals the phone exactly supplies the name and
                // contact id.
                if (map.get("number").equals(item.getPhone())) {
                    key = map.get("name");
                    contactId = map.get("contact_id");
                    break;
                }
            }
            // With no matching contact, the phone number becomes the title and the contact id
            // stays "".
            if (key == null) {
                key = item.getPhone();
            }
            // A title of "Unknown" is replaced by the platform's localized unknown-name string.
            if (key.equals("Unknown")) {
                item.setShowTitle(context.getString(android.R.string.unknownName));
            } else {
                item.setShowTitle(key);
            }
            item.setShowSubTitle(StringUntil.compareHourTime(context, item.getDatetime()) + " " +
                    context.getString(R.string.ago) + ", " + StringUntil.long2TimeShor(item.getDatetime()));
            item.setCheck(false);
            item.setContactId(contactId);
            // Path is the configured storage path, then a folder named from the item's date, then
            // "/" and the file name.
            item.setFilePath(StorePathUntil.getSetPath(context, preferences) + StringUntil.long2dateStr(item.getDatetime()) + "/" + item.getFileName());
        }
        Log.i(TAG, "merge time:" + (System.currentTimeMillis() - startTime) + "ms");
        return dbList;
    }
}
