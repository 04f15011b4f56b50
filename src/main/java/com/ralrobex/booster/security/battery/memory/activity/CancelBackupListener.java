package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * Closes the cancel-backup dialog and lets the backup go on.
 */
final class CancelBackupListener implements View.OnClickListener {
    final AppsManagerActivity activity;

    CancelBackupListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cancelDialog.dismiss();
    }
}
