package com.ralrobex.booster.security.battery.memory.animal;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;

final class BearBH$AppListAdapter$4 implements android.view.View.OnClickListener {

    final BearBH.AppListAdapter holder;
    final String firstArg;
    final String secondArg;
    final String thirdArg;
    final OperationDialog dialog;

    public final void onClick(View v) {
        BearBH.access$1800(holder.bearBH, firstArg, secondArg, thirdArg);
        dialog.dismiss();
    }

    BearBH$AppListAdapter$4(BearBH.AppListAdapter adapter, String s, String s1, String s2, OperationDialog operationDialog) {
        holder = adapter;
        firstArg = s;
        secondArg = s1;
        thirdArg = s2;
        dialog = operationDialog;
    }
}
