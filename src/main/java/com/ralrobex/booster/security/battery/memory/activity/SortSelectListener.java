/*
 * Receives the mode picked in the sort dialog and hands it to the apps manager activity.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import com.ralrobex.booster.security.battery.memory.traffic.dialog.SortDialog;

/**
 * Applies the order picked in the sort dialog.
 */
final class SortSelectListener implements SortDialog.SortListener {
    final AppsManagerActivity activity;

    SortSelectListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSortSelected(int mode) {
        // The mode is stored first, then applied to the order, and then the cursor is reloaded so
        // the list shows it.
        activity.sortType = mode;
        activity.setSortOrder(mode);
        activity.reloadCursor();
    }
}
