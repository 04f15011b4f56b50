package com.ralrobex.booster.security.battery.memory.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;

/**
 * Joins the junk clean page to the cleaner service: a running scan reports to the page, a kept
 * result of more than 1 KB with all four groups is shown after one second, otherwise a new scan
 * starts.
 */
final class JunkServiceConnection implements ServiceConnection {
    final JunkCleanActivity activity;

    JunkServiceConnection(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        final AgCS service = ((AgCS.JunkCleanBinder) binder).getService();
        activity.cleanerService = service;
        if (service.isScanning()) {
            service.listener = activity;
        } else if (service.phase == AgCS.CleanPhase.SCAN_COMPLETED) {
            final TreeNode scanResult = service.scanResult;
            if (scanResult == null || scanResult.size <= 1024 || scanResult.getChildCount() <= 3) {
                service.listener = activity;
                service.startScan();
            } else {
                activity.junkList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.onScanCompleted(scanResult);
                    }
                }, 1000);
            }
        } else {
            service.listener = activity;
            service.startScan();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cleanerService.listener = null;
        activity.cleanerService = null;
    }
}
