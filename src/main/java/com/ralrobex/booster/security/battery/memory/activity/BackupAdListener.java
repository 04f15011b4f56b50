/*
 * Ad listener for the apps manager. Each loaded ad is stored in the activity's loadedAd field,
 * replacing any earlier one, for the activity to use later.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.LoadedAd;

/**
 * Keeps the slot-4 ad for the backup summary.
 */
final class BackupAdListener implements AdListener {
    final AppsManagerActivity activity;

    BackupAdListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(LoadedAd ad) {
        activity.loadedAd = ad;
    }
}
