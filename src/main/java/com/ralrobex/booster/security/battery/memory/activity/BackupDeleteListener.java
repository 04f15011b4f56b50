/*
 * Delete item of a backup row's operation dialog. A tap opens the history page's single-backup
 * delete confirmation for the package, file path and name captured when the row was bound, then
 * closes the operation dialog.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;

final class BackupDeleteListener implements android.view.View.OnClickListener {

    final BackupHistoryAdapter adapter;
    final String packageName;
    final String filePath;
    final String appName;
    final OperationDialog dialog;

    public final void onClick(View v) {
        // The confirmation is hosted by the history activity, reached through the adapter, rather
        // than by the operation dialog.
        AppsBackupHistoryActivity.showSingleDeleteDialog(adapter.activity, packageName, filePath, appName);
        dialog.dismiss();
    }

    BackupDeleteListener(BackupHistoryAdapter adapter, String packageName, String filePath, String appName, OperationDialog dialog) {
        this.adapter = adapter;
        this.packageName = packageName;
        this.filePath = filePath;
        this.appName = appName;
        this.dialog = dialog;
    }
}
