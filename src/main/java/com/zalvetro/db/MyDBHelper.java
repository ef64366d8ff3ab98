package com.zalvetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database with the four tables of ItemDAO. Every DAO shares the one open
 * database that getDatabase returns.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "mydata.db";
    public static final int VERSION = 1;

    private static SQLiteDatabase database;

    public MyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Opens the database on first use, or again after ItemDAO.close closed it.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            database = new MyDBHelper(context.getApplicationContext()).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ItemDAO.CREATE_TABLE);
        db.execSQL(ItemDAO.CREATE_TABLE2);
        db.execSQL(ItemDAO.CREATE_TABLE3);
        db.execSQL(ItemDAO.CREATE_TRASHCAN_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
