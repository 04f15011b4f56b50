package com.ralrobex.booster.security.battery.memory.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One row per APK backed up by BackupTask. Column 6 (after _id) is APP_APK_PATH, the path of the
 * backup file, which the history screen reads by position.
 */
public final class BackupAppsProvider extends TableProvider {
    public static final String AUTHORITY = "com.ralrobex.booster.security.battery.memory.backupapps";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/backuplist");

    public BackupAppsProvider() {
        super("backuplist", CONTENT_URI);
    }

    @Override
    SQLiteOpenHelper createDbHelper(Context context) {
        return new BackupDbHelper(context);
    }

    static final class BackupDbHelper extends SQLiteOpenHelper {

        BackupDbHelper(Context context) {
            super(context, "backupapps", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE backuplist (_id INTEGER PRIMARY KEY,APP_NAME TEXT,PACKAGE_NAME TEXT,APP_VERSION TEXT,APP_SIZE TEXT,APP_SIZE_VALUE LONG,APP_APK_PATH TEXT,APP_LAST_MODI TEXT,APP_LAST_MODI_VALUE LONG)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
