/*
 * Gives TableProvider the table name "applist" and its URI; TableProvider does all the reads and
 * writes.
 */
package com.ralrobex.booster.security.battery.memory.model;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The installed-apps table "applist" of AppListManager's database, through a ContentResolver.
 */
public final class AppsProvider extends TableProvider {
    public static final String AUTHORITY = "com.ralrobex.booster.security.battery.memory.apps";
    /**
     * Change notices go to this URI, so observers must register on it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/applist");

    public AppsProvider() {
        super("applist", CONTENT_URI);
    }

    /**
     * Uses AppListManager's helper, so this provider opens that manager's database.
     */
    @Override
    SQLiteOpenHelper createDbHelper(Context context) {
        return new AppListManager.AppListDbHelper(context);
    }
}
