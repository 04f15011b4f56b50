package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;

import java.io.File;

final class BackupInstallListener implements View.OnClickListener {

    final BackupHistoryAdapter holder;
    final String path;
    final OperationDialog dialog;

    public final void onClick(View view) {
        File file = new File(path);
        AppManagerUtils.installApk(holder.bearBH, file);
        dialog.dismiss();
    }

    BackupInstallListener(BackupHistoryAdapter adapter, String s, OperationDialog operationDialog) {
        holder = adapter;
        path = s;
        dialog = operationDialog;
    }
}
