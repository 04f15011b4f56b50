/*
 * Install item of a backup row's operation dialog. A tap hands the backup APK at the row's
 * captured path to AppManagerUtils.installApk, using the history activity as context, then closes
 * the dialog.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;

import java.io.File;

final class BackupInstallListener implements View.OnClickListener {

    final BackupHistoryAdapter adapter;
    final String path;
    final OperationDialog dialog;

    public final void onClick(View view) {
        // The path comes from the row's APP_APK_PATH column. Whether the file still exists is not
        // checked here.
        File file = new File(path);
        AppManagerUtils.installApk(adapter.activity, file);
        dialog.dismiss();
    }

    BackupInstallListener(BackupHistoryAdapter adapter, String path, OperationDialog dialog) {
        this.adapter = adapter;
        this.path = path;
        this.dialog = dialog;
    }
}
