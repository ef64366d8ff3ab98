/*
 * Serves fixed contact rows to code that queries phone numbers; install registers it under the
 * contacts authority.
 */
package com.zalvetro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** The phone's contacts for tests: names of numbers, answering LIKE queries on phone numbers. */
public class ContactsProvider extends ContentProvider {
    /**
     * Static so the instance Robolectric creates sees the rows; each install replaces them.
     */
    private static String[][] contacts;

    /** Registers the provider with rows of {name, contact id, number}. */
    public static void install(String[]... rows) {
        contacts = rows;
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only phone-number paths are answered; any other URI gets null.
        if (!uri.getPath().startsWith("/data/phones")) return null;
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "contact_id", "data1"});
        for (String[] row : contacts) {
            // Null arguments match every row; otherwise a row is added once if any argument
            // matches.
            for (String like : args == null ? new String[]{"%"} : args) {
                // LIKE's % becomes .*, so "%5678" matches "0912345678" but "5678" does not.
                if (row[2].matches(like.replace("%", ".*"))) {
                    cursor.addRow(row);
                    break;
                }
            }
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
