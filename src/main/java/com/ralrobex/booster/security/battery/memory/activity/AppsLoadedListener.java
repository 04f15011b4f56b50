/*
 * When AppListManager reports that the app list changed, this listener starts a new LoadAppsTask
 * for the apps manager and stores it in the activity's loadAppsTask field.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import com.ralrobex.booster.security.battery.memory.model.AppListManager;

/**
 * The rescanned app list is saved: the apps manager loads it.
 */
final class AppsLoadedListener implements AppListManager.OnAppListChangedListener {
    final AppsManagerActivity activity;

    AppsLoadedListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        // A new task is created on each change rather than reusing the previous one.
        activity.loadAppsTask = new AppsManagerActivity.LoadAppsTask(activity);
        activity.loadAppsTask.execute(new Void[0]);
    }
}
