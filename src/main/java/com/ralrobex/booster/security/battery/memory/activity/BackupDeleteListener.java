package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;

final class BackupDeleteListener implements android.view.View.OnClickListener {

    final BackupHistoryAdapter holder;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final OperationDialog dialog;

    public final void onClick(View v) {
        AppsBackupHistoryActivity.showSingleDeleteDialog(holder.bearBH, firstArg, secondArg, thirdArg);
        dialog.dismiss();
    }

    BackupDeleteListener(BackupHistoryAdapter adapter, String s, String s1, String s2, OperationDialog operationDialog) {
        holder = adapter;
        firstArg = s;
        secondArg = s1;
        thirdArg = s2;
        dialog = operationDialog;
    }
}
