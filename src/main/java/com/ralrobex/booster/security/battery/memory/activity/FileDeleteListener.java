package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Delete in the one-file dialog: asks to confirm deleting just that file, apart from the selection.
 */
final class FileDeleteListener implements View.OnClickListener {
    final LargeFilesActivity activity;
    final FileItem item;
    final Context context;

    FileDeleteListener(LargeFilesActivity activity, FileItem item, Context context) {
        this.activity = activity;
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        activity.fileDialog.dismiss();
        List list = new ArrayList();
        list.add(item);
        LargeFilesActivity.showDeleteDialog(activity, context, list);
    }
}
