package com.ralrobex.booster.security.battery.memory.activity;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * A new scan begins: the bottom button stops it again.
 */
final class ScanStartRunnable implements Runnable {
    final JunkCleanActivity activity;

    ScanStartRunnable(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomButtonText.setText(R.string.stop);
    }
}
