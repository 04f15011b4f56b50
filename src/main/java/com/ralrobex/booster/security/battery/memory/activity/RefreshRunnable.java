package com.ralrobex.booster.security.battery.memory.activity;

/**
 * An app was installed: the apps manager reloads its list.
 */
final class RefreshRunnable implements Runnable {
    final AppsManagerActivity activity;

    RefreshRunnable(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadBackupList(false);
    }
}
