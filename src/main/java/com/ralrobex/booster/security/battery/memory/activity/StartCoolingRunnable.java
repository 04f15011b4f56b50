package com.ralrobex.booster.security.battery.memory.activity;

/**
 * Runs 3 s after the temperature is shown: picks the drop and starts the cooling animation.
 */
final class StartCoolingRunnable implements Runnable {
    final CpuCoolerActivity activity;

    StartCoolingRunnable(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CpuCoolerActivity.startCooling(activity);
    }
}
