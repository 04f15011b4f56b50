package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * The delete button of the large files screen: asks to delete the selected files.
 */
final class DeleteButtonClickListener implements View.OnClickListener {
    final LargeFilesActivity activity;

    DeleteButtonClickListener(LargeFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LargeFilesActivity.showDeleteDialog(activity, activity, activity.selectedFiles);
    }
}
