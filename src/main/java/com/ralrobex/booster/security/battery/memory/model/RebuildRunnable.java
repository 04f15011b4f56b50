/*
 * Runnable that rebuilds the app table through syncApps(true), keeping stored flags and skipping
 * the white-list refresh.
 */
package com.ralrobex.booster.security.battery.memory.model;

public final class RebuildRunnable implements Runnable {
    final AppListManager manager;

    public RebuildRunnable(AppListManager paramAppListManager) {
        this.manager = paramAppListManager;
    }

    @Override
    public final void run() {
        this.manager.syncApps(true);
    }
}
