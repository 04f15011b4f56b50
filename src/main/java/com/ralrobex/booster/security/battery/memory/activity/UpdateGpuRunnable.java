package com.ralrobex.booster.security.battery.memory.activity;

/**
 * Redraws the device info list after the GPU rows got the GL vendor and renderer.
 */
final class UpdateGpuRunnable implements Runnable {
    final DeviceInfoActivity activity;

    UpdateGpuRunnable(DeviceInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
