package com.ralrobex.booster.security.battery.memory.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Scan reports on the main thread: 0 shows the size and path found so far (a Bundle with count,
 * size and path), 1 ends the scan with the found count and size and shows the summary.
 */
final class CleanHandler extends Handler {
    final CleanActivity activity;
    int count;
    long size;

    CleanHandler(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Bundle bundle = (Bundle) msg.obj;
            count = bundle.getInt("count");
            size = bundle.getLong("size");
            activity.showScanResult(size, bundle.getString("path"));
        } else if (msg.what == 1) {
            activity.junkSize = size;
            activity.uselessCount = count;
            activity.showCleanSummary();
        }
    }
}
