/*
 * Wraps the SQLite database for call recordings across four tables. The item table holds
 * recordings, and trashcan holds deleted recordings plus their deletion time. The ignore and
 * autosave tables each hold only a phone number and a timestamp. The constructor fetches the
 * database from MyDBHelper along with the default SharedPreferences; every method runs against
 * that one db handle, and close() shuts it. Rows are read back by column position through
 * getRecord, getTrash and getContact, so those readers depend on the column order in the CREATE
 * statements. Inserting into item triggers checkDBLimit, which removes store-0 rows and their
 * audio files until the count fits the limit chosen in preferences.
 */
package com.zalvetro.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvetro.untils.StorePathUntil;
import com.zalvetro.untils.StringUntil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemDAO {

    public static final String TAG = "ItemDAO";

    // 表格名稱
    public static final String TABLE_NAME = "item";
    /**
     * ignore and autosave share the same three-column layout (id, datetime, phone) and are both
     * read with getContact.
     */
    public static final String TABLE_NAME2 = "ignore";
    public static final String TABLE_NAME3 = "autosave";
    public static final String TABLE_NAME4 = "trashcan";

    // 編號表格欄位名稱，固定不變
    public static final String KEY_ID = "_id";

    // 其它表格欄位名稱
    public static final String DATETIME_COLUMN = "datetime";
    public static final String TITLE_COLUMN = "title";
    public static final String CONTENT_COLUMN = "content";
    public static final String FILENAME_COLUMN = "filename";
    public static final String MEDIA_LENGTH_COLUMN = "media_length";
    public static final String PHONE_COLUMN = "phone";
    public static final String TYPE_COLUMN = "type";
    public static final String EXTENSION_COLUMN = "extension";
    public static final String CLOUD_COLUMN = "cloud";
    public static final String STORE_COLUMN = "store";
    /**
     * Only the trashcan table has this column; getTrash reads it at position 11.
     */
    public static final String DELETE_DATE_COLUMN = "deletedate";

    // 使用上面宣告的變數建立表格的SQL指令
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DATETIME_COLUMN + " INTEGER NOT NULL, "
            + TITLE_COLUMN + " TEXT, "
            + CONTENT_COLUMN + " TEXT, "
            + FILENAME_COLUMN + " TEXT  NOT NULL, "
            + MEDIA_LENGTH_COLUMN + " TEXT  NOT NULL, "
            + PHONE_COLUMN + " TEXT NOT NULL, "
            + TYPE_COLUMN + " TEXT NOT NULL, "
            + EXTENSION_COLUMN + " TEXT NOT NULL, "
            + CLOUD_COLUMN + " REAL, "
            + STORE_COLUMN + " REAL)";

    // 使用上面宣告的變數建立表格的SQL指令
    public static final String CREATE_TRASHCAN_TABLE = "CREATE TABLE " + TABLE_NAME4 + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DATETIME_COLUMN + " INTEGER NOT NULL, "
            + TITLE_COLUMN + " TEXT, "
            + CONTENT_COLUMN + " TEXT, "
            + FILENAME_COLUMN + " TEXT  NOT NULL, "
            + MEDIA_LENGTH_COLUMN + " TEXT  NOT NULL, "
            + PHONE_COLUMN + " TEXT NOT NULL, "
            + TYPE_COLUMN + " TEXT NOT NULL, "
            + EXTENSION_COLUMN + " TEXT NOT NULL, "
            + CLOUD_COLUMN + " REAL, "
            + STORE_COLUMN + " REAL, "
            + DELETE_DATE_COLUMN + " INTEGER NOT NULL )";


    /**
     * Column order here must stay id, datetime, phone, since getContact reads positions 0, 1 and
     * 2.
     */
    public static final String CREATE_TABLE2 = "CREATE TABLE " + TABLE_NAME2 + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DATETIME_COLUMN + " INTEGER NOT NULL, "
            + PHONE_COLUMN + " TEXT NOT NULL )";

    /**
     * Same layout as CREATE_TABLE2, so one reader serves both tables.
     */
    public static final String CREATE_TABLE3 = "CREATE TABLE " + TABLE_NAME3 + " ("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DATETIME_COLUMN + " INTEGER NOT NULL, "
            + PHONE_COLUMN + " TEXT NOT NULL )";


    /**
     * Shared handle from MyDBHelper.getDatabase; once close() has run, this DAO must not be used
     * again.
     */
    private SQLiteDatabase db;

    private Context context;
    /**
     * Default SharedPreferences, read for the record limit, the storage path and the trashcan
     * switch.
     */
    private SharedPreferences preferences;

    /**
     * Keeps the context because checkDBLimit and delete2Trashcan need it to resolve resource
     * strings and the storage path.
     */
    public ItemDAO(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        db = MyDBHelper.getDatabase(context);
    }

    public void close() {
        db.close();
    }

    // 新增參數指定的物件
    public Item insert(Context context, Item item) {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的新增資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料
        cv.put(DATETIME_COLUMN, item.getDatetime());
        // All ten data columns are copied from item. The id returned by db.insert, which is -1 on
        // failure, is stored back on item either way. checkDBLimit then runs, so a single insert
        // can delete other rows and their files.
        cv.put(TITLE_COLUMN, item.getMemoTitle());
        cv.put(CONTENT_COLUMN, item.getMemoContent());
        cv.put(FILENAME_COLUMN, item.getFileName());
        cv.put(MEDIA_LENGTH_COLUMN, item.getMediaLength());
        cv.put(PHONE_COLUMN, item.getPhone());
        cv.put(TYPE_COLUMN, item.getType());
        cv.put(EXTENSION_COLUMN, item.getExtension());
        cv.put(CLOUD_COLUMN, item.getCloud());
        cv.put(STORE_COLUMN, item.getStore());

        // 新增一筆資料並取得編號
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        long id = db.insert(TABLE_NAME, null, cv);

        // 設定編號
        item.setId(id);

        //檢查資料庫限制
        checkDBLimit();

        // 回傳結果
        return item;
    }

    // 新增參數指定的物件
    public Item insertOther(Item item, String tableName) {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的新增資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料
        cv.put(DATETIME_COLUMN, item.getDatetime());
        // Only datetime and phone are written, matching the ignore/autosave layout.
        cv.put(PHONE_COLUMN, item.getPhone());

        // id stays -1 when a matching phone already exists, so a caller can tell a skipped
        // duplicate from a new row by the returned item's id.
        long id = -1;
        // getContactByPhone matches with LIKE '%phone%', so a stored number that contains the new
        // one counts as a duplicate. For example, with 0912345678 stored, inserting 12345 is
        // skipped.
        Item result = getContactByPhone(tableName, item.getPhone());
        if (result == null) {
            id = db.insert(tableName, null, cv);
        }
        // 設定編號
        item.setId(id);

        // 回傳結果
        return item;
    }


    // 新增參數指定的物件
    public Item insertTrashcan(Item item) {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的新增資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料
        cv.put(DATETIME_COLUMN, item.getDatetime());
        // Same ten columns as insert plus deletedate below; this path runs no limit check.
        cv.put(TITLE_COLUMN, item.getMemoTitle());
        cv.put(CONTENT_COLUMN, item.getMemoContent());
        cv.put(FILENAME_COLUMN, item.getFileName());
        cv.put(MEDIA_LENGTH_COLUMN, item.getMediaLength());
        cv.put(PHONE_COLUMN, item.getPhone());
        cv.put(TYPE_COLUMN, item.getType());
        cv.put(EXTENSION_COLUMN, item.getExtension());
        cv.put(CLOUD_COLUMN, item.getCloud());
        cv.put(STORE_COLUMN, item.getStore());
        cv.put(DELETE_DATE_COLUMN, item.getDeletedatetime());

        // 新增一筆資料並取得編號
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        long id = db.insert(TABLE_NAME4, null, cv);

        // 設定編號
        item.setId(id);

        // 回傳結果
        return item;
    }

    /**
     * 檢查資料庫限制
     */
    public void checkDBLimit() {

        // The preference holds a string index; the default "4" picks "100" from fileTempLimitList.
        // A non-numeric stored value makes Integer.valueOf throw NumberFormatException.
        int fileTempLimitPos = Integer.valueOf(preferences.getString(Constant.PREFENCE_FILE_TEMP_LIMIT, "4"));
        int limit = Integer.parseInt(Constant.fileTempLimitList(context)[fileTempLimitPos]);
        // Base folder; each recording's file sits under path + date string of its datetime + "/" +
        // filename.
        String path = StorePathUntil.getSetPath(context, preferences);


        // Each pass removes one store-0 row and its file, so with a limit of 100 and 102 such rows
        // the loop runs twice. The loop condition guarantees the query below returns at least one
        // row.
        while (getCount(0) > limit) {
            // There is no ORDER BY, so the row removed is whichever store-0 row SQLite returns
            // first.
            String selection2 = STORE_COLUMN + "= 0";
            Cursor cursor2 = db.query(
                    TABLE_NAME, null, selection2, null, null, null, null, null);

            // 移到第一筆資料
            cursor2.moveToFirst();

            // 讀取包裝一筆資料的物件
            Item result = getRecord(cursor2);
            cursor2.close();
            // The file is deleted before its row, using the same date-folder layout as
            // delete2Trashcan.
            StorePathUntil.deleteFileAndDirectory(path + StringUntil.long2dateStr(result.getDatetime()) + "/" + result.getFileName());
            delete(TABLE_NAME, result.getId());
        }
    }

    // 修改參數指定的物件
    public boolean update(String table, Item item) {
        // 建立準備修改資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的修改資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料
        cv.put(DATETIME_COLUMN, item.getDatetime());
        // Writes the ten item columns into whichever table is passed; on trashcan the deletedate
        // column keeps its old value. The row is matched by item.getId(), and the result is true
        // only when at least one row changed, so an unknown id gives false.
        cv.put(TITLE_COLUMN, item.getMemoTitle());
        cv.put(CONTENT_COLUMN, item.getMemoContent());
        cv.put(FILENAME_COLUMN, item.getFileName());
        cv.put(MEDIA_LENGTH_COLUMN, item.getMediaLength());
        cv.put(PHONE_COLUMN, item.getPhone());
        cv.put(TYPE_COLUMN, item.getType());
        cv.put(EXTENSION_COLUMN, item.getExtension());
        cv.put(CLOUD_COLUMN, item.getCloud());
        cv.put(STORE_COLUMN, item.getStore());

        // 設定修改資料的條件為編號
        // 格式為「欄位名稱＝資料」
        String where = KEY_ID + "=" + item.getId();

        // 執行修改資料並回傳修改的資料數量是否成功
        return db.update(table, cv, where, null) > 0;
    }

    // 刪除參數指定編號的資料
    public boolean delete(String table, long id) {
        // 設定條件為編號，格式為「欄位名稱=資料」
        String where = KEY_ID + "=" + id;
        // 刪除指定編號資料並回傳刪除是否成功
        return db.delete(table, where, null) > 0;
    }

    public void delete2Trashcan(String table, long id) {
        // Trashcan mode defaults to true when the preference was never set.
        if (preferences.getBoolean(Constant.PREFENCE_TRASHCAN, true)) {
            // The row is always read from the item table, while the delete below targets the table
            // argument.
            Item item = get(TABLE_NAME, id);
            // The trashcan copy is marked as not in the cloud and stamped with the current time in
            // milliseconds as its deletion time.
            item.setCloud(0);
            Date dt = new Date();
            item.setDeletedatetime(dt.getTime());
            // Filenames are matched by substring; if a trashcan row already matches, no second
            // copy is added, but the item row is still deleted. The audio file stays on disk in
            // this branch.
            Item trashItem = getTrashItemByFilename(TABLE_NAME4, item.getFileName());
            if (trashItem == null) {
                insertTrashcan(item);
            }
            delete(table, id);
            Log.i(TAG, "File delete2Trashcan:" + item.getFileName());
        } else {
            // With trashcan mode off, the audio file is removed from disk first and then the row.
            Item item = get(TABLE_NAME, id);
            //檔案路徑
            String path = StorePathUntil.getSetPath(context, preferences) +
                    StringUntil.long2dateStr(item.getDatetime()) + "/" + item.getFileName();
            StorePathUntil.deleteFileAndDirectory(path);
            delete(table, id);
        }
    }


    // 讀取所有垃圾桶資料
    public List<Item> getTrashcanAll() {
        List<Item> result = new ArrayList<Item>();
        // Newest first by recording time, not by deletion time.
        String orderBy = DATETIME_COLUMN + " DESC";

        Cursor cursor = db.query(
                TABLE_NAME4, null, null, null, null, null, orderBy, null);

        // 迴圈處理查詢結果
        while (cursor.moveToNext()) {
            // getTrash reads twelve columns, matching the trashcan layout.
            result.add(getTrash(cursor));
        }

        cursor.close();
        return result;
    }

    // 讀取所有忽略清單資料
    public List<Item> getIgnoreAll() {
        List<Item> result = new ArrayList<Item>();
        String orderBy = DATETIME_COLUMN + " DESC";

        Cursor cursor = db.query(
                TABLE_NAME2, null, null, null, null, null, orderBy, null);

        // 迴圈處理查詢結果
        while (cursor.moveToNext()) {
            // getContact reads the three-column ignore layout.
            result.add(getContact(cursor));
        }

        cursor.close();
        return result;
    }


    // 讀取所有自動儲存清單資料
    public List<Item> getAutoSaveAll() {
        List<Item> result = new ArrayList<Item>();
        String orderBy = DATETIME_COLUMN + " DESC";

        Cursor cursor = db.query(
                TABLE_NAME3, null, null, null, null, null, orderBy, null);

        // 迴圈處理查詢結果
        while (cursor.moveToNext()) {
            result.add(getContact(cursor));
        }

        cursor.close();
        return result;
    }

    // 讀取所有記事資料
    public List<Item> getAll() {
        List<Item> result = new ArrayList<Item>();
        String orderBy = DATETIME_COLUMN + " DESC";

        Cursor cursor = db.query(
                TABLE_NAME, null, null, null, null, null, orderBy, null);

        // 迴圈處理查詢結果
        while (cursor.moveToNext()) {
            // Every item row regardless of store, newest first.
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    // 讀取參數store類型所有item資料
    public List<Item> getAllStore(long store) {
        List<Item> result = new ArrayList<Item>();
        // 查詢條件
        String selection = STORE_COLUMN + "=" + store;
        // store is concatenated straight into the selection, and the comparison is exact equality.
        String orderBy = DATETIME_COLUMN + " DESC";
        Cursor cursor = db.query(
                TABLE_NAME, null, selection, null, null, null, orderBy, null);

        // 迴圈處理查詢結果
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    // 讀取參數store類型中符合phone的所有item資料
    public List<Item> getAllStoreByPhone(long store, String phone) {
        List<Item> result = new ArrayList<Item>();
        // 查詢條件
        String selection = STORE_COLUMN + "=" + store + " AND " + PHONE_COLUMN + " LIKE ?";
        // phone is bound as a parameter wrapped in %, so it matches anywhere in the stored number;
        // a '%' or '_' inside phone acts as a wildcard.
        String orderBy = DATETIME_COLUMN + " DESC";
        Cursor cursor = db.query(
                TABLE_NAME, null, selection, new String[]{"%" + phone + "%"}, null, null, orderBy, null);

        // 迴圈處理查詢結果
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    // 讀取參數store類型中符合filename的第一筆item資料
    public Item getStoreItemByFilename(long store, String filename) {
        Item result = null;


        // 查詢條件
        String selection = STORE_COLUMN + "=" + store + " AND " + FILENAME_COLUMN + " LIKE ?";
        String orderBy = DATETIME_COLUMN + " DESC";
        Cursor cursor = db.query(
                TABLE_NAME, null, selection, new String[]{"%" + filename + "%"}, null, null, orderBy, null);

        // Only the first match is returned, newest datetime first; null when nothing matches.
        if (cursor.moveToFirst()) {
            result = getRecord(cursor);
        }


        cursor.close();
        return result;
    }

    // 讀取參數phone類型所有item資料
    public List<Item> getAllPhone(String phone) {
        List<Item> result = new ArrayList<Item>();
        // 查詢條件
        String selection = PHONE_COLUMN + " LIKE ?";
        // Searches every store value, unlike getAllStoreByPhone.
        String orderBy = DATETIME_COLUMN + " DESC";
        Cursor cursor = db.query(
                TABLE_NAME, null, selection, new String[]{"%" + phone + "%"}, null, null, orderBy, null);

        // 迴圈處理查詢結果
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    // 讀取指定編號的資料物件
    public Item get(String table, long id) {
        // 準備回傳結果用的物件
        Item item = null;
        // 使用編號為查詢條件
        String where = KEY_ID + "=" + id;
        // 執行查詢
        Cursor result = db.query(
                table, null, where, null, null, null, null, null);

        // 如果有查詢結果
        if (result.moveToFirst()) {
            // 讀取包裝一筆資料的物件
            item = getRecord(result);
        }

        // 關閉Cursor物件
        result.close();
        // 回傳結果
        return item;
    }

    // 讀取指定編號的資料物件
    public Item getTrashItem(String table, long id) {
        // 準備回傳結果用的物件
        Item result = null;

        // 使用編號為查詢條件
        String where = KEY_ID + "=" + id;
        // 執行查詢
        Cursor cursor = db.query(
                table, null, where, null, null, null, null, null);

        // 如果有查詢結果
        if (cursor.moveToFirst()) {
            // 讀取包裝一筆資料的物件
            result = getTrash(cursor);
        }

        // 關閉Cursor物件
        cursor.close();
        // 回傳結果
        return result;
    }


    // 讀取符合filename的第一筆trashitem資料
    public Item getTrashItemByFilename(String table, String filename) {
        Item result = null;


        // 查詢條件
        String selection = FILENAME_COLUMN + " LIKE ?";
        // There is no ORDER BY, so with several matches the row returned is whichever SQLite
        // yields first; null when none match.
        Cursor cursor = db.query(
                table, null, selection, new String[]{"%" + filename + "%"}, null, null, null, null);

        if (cursor.moveToFirst()) {
            result = getTrash(cursor);
        }


        cursor.close();
        return result;
    }


    // 讀取符合phone的資料物件
    public Item getContactByPhone(String table, String phone) {
        // 準備回傳結果用的物件
        Item result = null;
        // 使用電話為查詢條件
        String where = PHONE_COLUMN + " LIKE ?";
        // 執行查詢
        Cursor cursor = db.query(
                table, null, where, new String[]{"%" + phone + "%"}, null, null, null, null);

        // 如果有查詢結果
        if (cursor.moveToFirst()) {
            // 讀取包裝一筆資料的物件
            result = getContact(cursor);
        }

        // 關閉Cursor物件
        cursor.close();
        // 回傳結果
        return result;
    }

    // 讀取指定store類型的第一筆資料物件
    public Item getStore(long store) {
        // 準備回傳結果用的物件
        Item result = null;
        // 使用store為查詢條件
        String where = STORE_COLUMN + "=" + store;
        // 執行查詢
        Cursor cursor = db.query(
                TABLE_NAME, null, where, null, null, null, null, null);
        // 如果有查詢結果
        if (cursor.moveToFirst()) {
            // 讀取包裝一筆資料的物件
            result = getRecord(cursor);
        }

        // 關閉Cursor物件
        cursor.close();
        // 回傳結果
        return result;
    }

    // 把Cursor目前的資料包裝為物件
    public Item getRecord(Cursor cursor) {
        // 準備回傳結果用的物件
        Item result = new Item();

        // Positions 0 to 10 follow the column order of CREATE_TABLE, which the null-projection
        // query returns; reordering the table's columns would shift every field. cloud and store
        // are declared REAL but read as longs.
        result.setId(cursor.getLong(0));
        result.setDatetime(cursor.getLong(1));
        result.setMemoTitle(cursor.getString(2));
        result.setMemoContent(cursor.getString(3));
        result.setFileName(cursor.getString(4));
        result.setMediaLength(cursor.getString(5));
        result.setPhone(cursor.getString(6));
        result.setType(cursor.getString(7));
        result.setExtension(cursor.getString(8));
        result.setCloud(cursor.getLong(9));
        result.setStore(cursor.getLong(10));

        // 回傳結果
        return result;
    }

    //Ignore / autosave table
    public Item getContact(Cursor cursor) {
        // 準備回傳結果用的物件
        Item result = new Item();

        // Positions 0, 1 and 2 are id, datetime and phone in both ignore and autosave.
        result.setId(cursor.getLong(0));
        result.setDatetime(cursor.getLong(1));
        result.setPhone(cursor.getString(2));

        // 回傳結果
        return result;
    }

    //Trashcan table
    public Item getTrash(Cursor cursor) {
        // 準備回傳結果用的物件
        Item result = new Item();
        // Same positions as getRecord plus deletedate at 11; reading a trashcan row with getRecord
        // would drop the deletion time.
        result.setId(cursor.getLong(0));
        result.setDatetime(cursor.getLong(1));
        result.setMemoTitle(cursor.getString(2));
        result.setMemoContent(cursor.getString(3));
        result.setFileName(cursor.getString(4));
        result.setMediaLength(cursor.getString(5));
        result.setPhone(cursor.getString(6));
        result.setType(cursor.getString(7));
        result.setExtension(cursor.getString(8));
        result.setCloud(cursor.getLong(9));
        result.setStore(cursor.getLong(10));
        result.setDeletedatetime(cursor.getLong(11));

        // 回傳結果
        return result;
    }


    public int getCount(long store) {
        int result = 0;
        // Counts item rows with the given store; checkDBLimit calls this with 0 on every loop
        // pass.
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        String where = STORE_COLUMN + "=" + store;
        Cursor rs = db.rawQuery(sql + " WHERE " + where, null);

        // COUNT(*) always yields one row, so result is the count, which is 0 when nothing matches.
        if (rs.moveToNext()) {
            result = rs.getInt(0);
        }
        rs.close();
        return result;
    }

    public void sample() {
    }
}
