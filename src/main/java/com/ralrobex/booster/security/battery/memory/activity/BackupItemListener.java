package com.ralrobex.booster.security.battery.memory.activity;

import com.ralrobex.booster.security.battery.memory.appsmanager.BackupTask;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;

import java.io.File;
import java.util.List;

/**
 * Follows the backup of the app at index and then starts the next one, so the selected apps are
 * copied one after another.
 */
final class BackupItemListener implements BackupTask.BackupListener {
    final AppsManagerActivity activity;
    final int index;
    final List list;
    final AppBean bean;

    BackupItemListener(AppsManagerActivity activity, int index, List list, AppBean bean) {
        this.activity = activity;
        this.index = index;
        this.list = list;
        this.bean = bean;
    }

    @Override
    public void onStart() {
        // 1-based, so the third of five apps reads 3/5.
        activity.backupCount = index + 1;
    }

    @Override
    public void onResult(int result, File file) {
        if (result == BackupTask.RESULT_SUCCESS) {
            bean.apkPath = file.getAbsolutePath();
            activity.backupIndex++;
        }
        activity.backupTask = null;
        AppsManagerActivity.backupNext(activity, list, index + 1);
    }

    @Override
    public void onProgress(long bytes) {
        activity.backedUpSize += bytes;
        activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(4, bean.appName));
    }
}
