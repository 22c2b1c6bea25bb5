/*
 * Keeps media rows in one in-memory SQLite table and answers content resolver queries, inserts,
 * deletes and updates from it. For query, delete and update, a uri ending in digits selects that
 * row id in place of the caller's selection; inserts, and writes that change rows, notify
 * observers of the uri.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Android's MediaStore provider, the host's part, for the tests: one table of media rows in a
 * database in memory, with the change notifications the real provider sends.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // A null path gives a database in memory, so rows last only as long as this provider.
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
        return true;
    }

    /** A uri that ends in a row id selects that row alone. */
    private static String selection(Uri uri, String selection) {
        // For example, a uri ending in /7 gives "_id = ?" with argument "7"; any other ending
        // keeps the caller's selection and arguments.
        return uri.getLastPathSegment().matches("\\d+") ? "_id = ?" : selection;
    }

    private static String[] arguments(Uri uri, String[] selectionArgs) {
        return uri.getLastPathSegment().matches("\\d+") ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    private int changed(Uri uri, int rows) {
        // A delete or update that matches no row sends no change notification.
        if (rows > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("media", projection, selection(uri, selection), arguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, database.insert("media", null, values));
        // The notification names the new row's uri, not the table uri passed in.
        changed(row, 1);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return changed(uri, database.delete("media", selection(uri, selection), arguments(uri, selectionArgs)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return changed(uri, database.update("media", values, selection(uri, selection), arguments(uri, selectionArgs)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
