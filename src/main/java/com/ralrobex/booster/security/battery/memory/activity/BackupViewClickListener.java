/*
 * Click handler for the apps manager's bottom-sheet button. While a backup is running it asks
 * whether to cancel. Otherwise it opens the backup history and closes the sheet.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.view.View;

/**
 * The sheet's button: cancel while a backup runs, else open the backup history.
 */
final class BackupViewClickListener implements View.OnClickListener {
    final AppsManagerActivity activity;

    BackupViewClickListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.backingUp) {
            activity.showCancelBackupDialog();
        } else {
            activity.startActivity(new Intent(activity, AppsBackupHistoryActivity.class));
            // The sheet is closed only on the way to the history page. During a backup it stays
            // open while the cancel dialog shows.
            activity.bottomSheet.dismissSheet();
        }
    }
}
