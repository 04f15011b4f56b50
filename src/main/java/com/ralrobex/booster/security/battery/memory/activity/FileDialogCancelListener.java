package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * Closes the one-file dialog of the large files screen.
 */
final class FileDialogCancelListener implements View.OnClickListener {
    final LargeFilesActivity activity;

    FileDialogCancelListener(LargeFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fileDialog.dismiss();
    }
}
