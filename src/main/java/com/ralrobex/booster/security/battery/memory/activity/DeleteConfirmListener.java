package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * Confirms a deletion on the backup history screen: mode 1 deletes every backup, mode 2 the
 * backup of one package and its file.
 */
final class DeleteConfirmListener implements View.OnClickListener {
    final AppsBackupHistoryActivity activity;
    final int mode;
    final String packageName;
    final String filePath;

    DeleteConfirmListener(AppsBackupHistoryActivity activity, int mode, String packageName, String filePath) {
        this.activity = activity;
        this.mode = mode;
        this.packageName = packageName;
        this.filePath = filePath;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1) {
            AppsBackupHistoryActivity.deleteAllBackups(activity);
        } else if (mode == 2) {
            AppsBackupHistoryActivity.deleteBackup(activity, packageName, filePath);
        }
        activity.confirmDialog.dismiss();
    }
}
