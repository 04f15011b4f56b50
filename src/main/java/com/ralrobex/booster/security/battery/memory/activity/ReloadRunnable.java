package com.ralrobex.booster.security.battery.memory.activity;

/**
 * An app was removed: the apps manager reloads its list.
 */
final class ReloadRunnable implements Runnable {
    final AppsManagerActivity activity;

    ReloadRunnable(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadBackupList(false);
    }
}
