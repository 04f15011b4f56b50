/*
 * Exposes one SQLite table as a ContentProvider. A subclass passes the table name and content URI
 * to the constructor and supplies the open helper. onCreate builds the helper once, and every
 * query, insert, update or delete reaches the database through it.
 */
package com.ralrobex.booster.security.battery.memory.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One table of one database through a ContentResolver: each change is told to the table's
 * content URI. AppsProvider and BackupAppsProvider name the table and open the database.
 */
abstract class TableProvider extends ContentProvider {
    private final String table;
    private final Uri contentUri;
    private SQLiteOpenHelper dbHelper;

    TableProvider(String table, Uri contentUri) {
        this.table = table;
        this.contentUri = contentUri;
    }

    /** Opens the database that holds the table. */
    abstract SQLiteOpenHelper createDbHelper(Context context);

    @Override
    public boolean onCreate() {
        // The helper opens the database only on the first get*Database call, not here.
        dbHelper = createDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri argument does not pick rows; every call works on the one table, filtered only by
        // selection.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor is refreshed when insert, update or delete notifies this same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For AppsProvider this gives "vnd.android.cursor.dir/vnd." plus its authority plus
        // ".applist".
        return "vnd.android.cursor.dir/vnd." + contentUri.getAuthority() + "." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in "/-1".
        long id = dbHelper.getWritableDatabase().insert(table, null, values);
        // The notice is sent even when nothing was written.
        getContext().getContentResolver().notifyChange(contentUri, null);
        return Uri.withAppendedPath(contentUri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }
}
