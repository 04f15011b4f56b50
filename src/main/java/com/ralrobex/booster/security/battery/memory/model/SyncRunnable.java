/*
 * Runnable calling syncApps(false): builds the app table only when empty, otherwise just refreshes
 * the notification white list.
 */
package com.ralrobex.booster.security.battery.memory.model;

public final class SyncRunnable implements Runnable {
    final AppListManager manager;

    public SyncRunnable(AppListManager paramAppListManager) {
        this.manager = paramAppListManager;
    }

    @Override
    public final void run() {
        this.manager.syncApps(false);
    }
}
