/*
 * Runnable that wipes every backup. It walks all BackupAppsProvider rows, deleting each backup
 * file that exists, then deletes every row of the table. The only constructor fixes mode at 1 and
 * clearFiles at true, so run always performs both steps. It does its work on whichever thread
 * calls run.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.database.Cursor;
import android.text.TextUtils;

import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;

import java.io.File;

// Deletes the backed-up files and clears the backup table
final class BackupsDeleteTask implements Runnable {

    final AppsBackupHistoryActivity activity;
    final int mode;
    final boolean clearFiles;

    public final void run() {
        // Mode 1 is the only mode this class sets or handles.
        if (mode == 1) {
            Cursor cursor = activity.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, null, null, null);
            // moveToFirst is false for an empty table, and then no file is touched.
            if (clearFiles && cursor != null && cursor.moveToFirst()) {
                do {
                    // column 6 holds the path of the backup file
                    String path = cursor.getString(6);
                    // Rows with a null or empty path are skipped.
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed before the rows go, since every path has already been read.
            if (cursor != null) {
                cursor.close();
            }
            // Passing a null selection deletes all rows of the backup table.
            activity.getContentResolver().delete(BackupAppsProvider.CONTENT_URI, null, null);
        }
    }

    BackupsDeleteTask(AppsBackupHistoryActivity activity) {
        this.activity = activity;
        mode = 1;
        clearFiles = true;
    }
}
