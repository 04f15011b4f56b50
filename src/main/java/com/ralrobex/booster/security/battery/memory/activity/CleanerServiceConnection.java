package com.ralrobex.booster.security.battery.memory.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrobex.booster.security.battery.memory.bean.JunkItem;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the clean page to the cleaner service and passes the service's reports on in short: each
 * item found adds to the count and size, the end of the scan and of the clean are told. A result
 * the service already holds is shown by the page's own counting scan; otherwise a scan runs.
 */
final class CleanerServiceConnection implements ServiceConnection, AgCS.JunkCleanListener {
    final CleanActivity activity;
    int count;
    long size;

    CleanerServiceConnection(CleanActivity activity) {
        this.activity = activity;
    }

    /**
     * The items of the service's last scan result, or null when it holds none.
     */
    static List junkItems(AgCS service) {
        if (service == null || service.scanResult == null) {
            return null;
        }
        List items = new ArrayList();
        TreeNode root = service.scanResult;
        for (int i = 0; i < root.getChildCount(); i++) {
            TreeNode group = root.getChild(i);
            for (int j = 0; group != null && j < group.getChildCount(); j++) {
                TreeNode node = group.getChild(j);
                JunkItem item = new JunkItem();
                item.path = node.summary != null ? node.summary : node.originalName;
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AgCS service = ((AgCS.JunkCleanBinder) binder).getService();
        activity.cleanerService = service;
        service.listener = this;
        if (service.isScanning()) {
            return;
        }
        if (service.phase == AgCS.CleanPhase.SCAN_COMPLETED && service.scanResult != null) {
            CleanActivity.startScanAnimation(activity);
        } else {
            service.startScan();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cleanerService = null;
    }

    private void itemFound(TreeNode item, String path) {
        count++;
        size += item.size;
        activity.onScanProgress(count, size, path);
    }

    @Override
    public void onScanBegin() {
        count = 0;
        size = 0;
    }

    @Override
    public void onCacheProgress(TreeNode item, int progress) {
        itemFound(item, item.summary);
    }

    @Override
    public void onMemoryProgress(TreeNode item, int progress) {
        itemFound(item, item.originalName);
    }

    @Override
    public void onThumbnailProgress(TreeNode item, int progress) {
        itemFound(item, item.summary);
    }

    @Override
    public void onApkProgress(TreeNode item, int progress) {
        itemFound(item, item.summary);
    }

    @Override
    public void onCacheFinished(TreeNode category) {
    }

    @Override
    public void onMemoryFinished(TreeNode category) {
    }

    @Override
    public void onThumbnailFinished(TreeNode category) {
    }

    @Override
    public void onApkFinished(TreeNode category) {
    }

    @Override
    public void onScanCompleted(TreeNode result) {
        activity.onScanFinished();
    }

    @Override
    public void onStateChanged(boolean cleaning) {
        if (!cleaning) {
            activity.onCleanResult(true);
        }
    }
}
