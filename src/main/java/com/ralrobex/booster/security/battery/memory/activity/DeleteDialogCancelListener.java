package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * Closes the delete confirmation of the large files screen.
 */
final class DeleteDialogCancelListener implements View.OnClickListener {
    final LargeFilesActivity activity;

    DeleteDialogCancelListener(LargeFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.deleteDialog.dismiss();
    }
}
