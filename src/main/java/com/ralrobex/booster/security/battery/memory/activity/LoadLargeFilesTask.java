/*
 * Runs a large-file scan in three steps. onPreExecute switches the page to the scan layout and
 * disables the delete button. doInBackground refills the activity's largeFiles and totalSize from
 * a MediaStore cursor, and onPostExecute waits a random delay before showing the result. The list,
 * the totals and the selection live on the activity and are shared with LargeFilesAdapter. The
 * search animation started before the scan is cancelled only when the delayed result appears.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.R;
import com.fw.basemodules.utils.OmAsyncTask;

import java.io.File;
import java.util.Random;

/**
 * Scans MediaStore for the large files into largeFiles and totalSize while the search line moves,
 * then shows the list 1 to 2 s later with nothing selected.
 */
final class LoadLargeFilesTask extends OmAsyncTask<Void, Void, Void> {
    final LargeFilesActivity activity;

    LoadLargeFilesTask(LargeFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.headerLayout.setVisibility(View.GONE);
        activity.deleteButton.setText(activity.getString(R.string.scanning));
        activity.deleteButton.setBackgroundColor(activity.getResources().getColor(R.color.guide_start_btn_color_disabled));
        // With no listener the button does nothing while scanning, until the result step calls
        // updateDeleteButton.
        activity.deleteButton.setOnClickListener(null);
        activity.contentLayout.setVisibility(View.GONE);
        activity.fileListView.setVisibility(View.GONE);
        activity.scanLayout.setVisibility(View.VISIBLE);
        LargeFilesActivity.startSearchAnimation(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Cursor cursor = LargeFilesActivity.queryLargeFiles(activity);
        // a rescan replaces the earlier results
        LargeFilesActivity.resetTotalSize(activity);
        activity.largeFiles.clear();
        if (cursor != null) {
            try {
                // Each row supplies a path and a size; any exception stops the reading but keeps
                // the files added so far, and the cursor is closed either way.
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                    // rows whose file is gone are skipped
                    if (new File(path).exists()) {
                        // The name is taken from the path first, then from the display name, then
                        // from the title, each tried only when the one before is empty.
                        String name = LargeFilesActivity.getFileName(path);
                        if (TextUtils.isEmpty(name)) {
                            name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                            if (TextUtils.isEmpty(name)) {
                                name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                            }
                        }
                        activity.largeFiles.add(new FileItem(name, size, path));
                        // totalSize counts only files that still exist, so it equals the sum of
                        // the sizes in largeFiles.
                        activity.totalSize += size;
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // the scan screen stays 1000 to 1999 ms
        int delay = new Random().nextInt(1000) + 1000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.searchAnimator.cancel();
                // The adapter is created on the first scan and reused on later ones.
                if (activity.adapter == null) {
                    activity.adapter = new LargeFilesAdapter(activity);
                }
                activity.adapter.notifyDataSetChanged();
                activity.fileListView.setAdapter(activity.adapter);
                activity.fileListView.setEmptyView(activity.emptyLayout);
                // The selection is cleared after every scan because the list has just been
                // refilled.
                activity.selectedFiles.clear();
                LargeFilesActivity.resetSelectedSize(activity);
                LargeFilesActivity.updateHeader(activity);
                LargeFilesActivity.updateDeleteButton(activity);
                activity.scanLayout.setVisibility(View.GONE);
                activity.headerLayout.setVisibility(View.VISIBLE);
                activity.fileListView.setVisibility(View.VISIBLE);
                activity.contentLayout.setVisibility(View.VISIBLE);
            }
        }, delay);
    }
}
