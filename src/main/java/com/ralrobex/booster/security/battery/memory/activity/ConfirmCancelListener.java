/*
 * On click, this cancels backupTask only when one exists and sends message 5 to uiHandler. It then
 * closes the bottom sheet, clears backingUp, reloads the backup list with false, and finally
 * dismisses the cancel dialog.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * Stops the running backup, shows its summary and returns to the list.
 */
final class ConfirmCancelListener implements View.OnClickListener {
    final AppsManagerActivity activity;

    ConfirmCancelListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.backupTask != null) {
            activity.backupTask.cancel(true);
        }
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(5));
        activity.bottomSheet.dismissSheet();
        activity.backingUp = false;
        activity.loadBackupList(false);
        activity.cancelDialog.dismiss();
    }
}
