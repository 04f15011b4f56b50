/*
 * Pairs the confirmation's delete button with the task it starts. onClick queues DeleteFilesTask
 * and dismisses the dialog at once. The task shows the progress layout, then off the main thread
 * deletes each FileItem, requests a media scan of its path and sums the sizes. Back on the main
 * thread it takes that sum off totalSize and refreshes the list, toast, header and delete button.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.List;

/**
 * Delete in the confirmation: deletes the files on a worker thread, then takes them off the list
 * and the totals and clears the selection.
 */
final class DeleteSelectedListener implements View.OnClickListener {
    final LargeFilesActivity activity;
    /**
     * Either a one-item list from FileDeleteListener or the activity's selectedFiles, passed as-is
     * by DeleteButtonClickListener.
     */
    final List files;

    DeleteSelectedListener(LargeFilesActivity activity, List files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void onClick(View view) {
        new DeleteFilesTask(activity, files).execute(new Void[0]);
        activity.deleteDialog.dismiss();
    }

    static final class DeleteFilesTask extends OmAsyncTask<Void, Void, Long> {
        final LargeFilesActivity activity;
        final List files;

        DeleteFilesTask(LargeFilesActivity activity, List files) {
            this.activity = activity;
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            activity.progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // The sum comes from the sizes recorded by the scan; for example, files of 300 and 200
            // bytes give 500.
            long size = 0;
            for (Object object : files) {
                FileItem file = (FileItem) object;
                LargeFilesActivity.deleteFile(activity, file.path);
                BoosterUtils.scanMediaFile(file.path, activity);
                size += file.size;
            }
            return size;
        }

        @Override
        protected void onPostExecute(Long size) {
            // With the example above, totalSize drops by 500, and the toast shows 500 formatted by
            // formatFileSize.
            activity.totalSize -= size;
            // before the selection is cleared: files may be the selection itself
            activity.largeFiles.removeAll(files);
            activity.adapter.notifyDataSetChanged();
            activity.progressLayout.setVisibility(View.GONE);
            Toast.makeText(activity, activity.getString(R.string.deleted_toast, BoosterUtils.formatFileSize(size)),
                    Toast.LENGTH_SHORT).show();
            activity.selectedFiles.clear();
            // These run after the clear, so the header and the delete button see an empty
            // selection.
            LargeFilesActivity.resetSelectedSize(activity);
            LargeFilesActivity.updateHeader(activity);
            LargeFilesActivity.updateDeleteButton(activity);
        }
    }
}
