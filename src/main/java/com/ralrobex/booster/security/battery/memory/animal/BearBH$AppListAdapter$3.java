package com.ralrobex.booster.security.battery.memory.animal;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;

import java.io.File;

final class BearBH$AppListAdapter$3 implements View.OnClickListener {

    final BearBH.AppListAdapter holder;
    final String path;
    final OperationDialog dialog;

    public final void onClick(View view) {
        File file = new File(path);
        AppManagerUtils.installApk(holder.bearBH, file);
        dialog.dismiss();
    }

    BearBH$AppListAdapter$3(BearBH.AppListAdapter adapter, String s, OperationDialog operationDialog) {
        holder = adapter;
        path = s;
        dialog = operationDialog;
    }
}
