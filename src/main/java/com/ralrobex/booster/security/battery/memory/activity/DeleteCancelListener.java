package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * Closes the delete confirmation of the backup history screen.
 */
final class DeleteCancelListener implements View.OnClickListener {
    final AppsBackupHistoryActivity activity;

    DeleteCancelListener(AppsBackupHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.confirmDialog.dismiss();
    }
}
