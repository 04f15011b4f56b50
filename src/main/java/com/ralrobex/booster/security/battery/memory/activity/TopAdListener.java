package com.ralrobex.booster.security.battery.memory.activity;

import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.LoadedAd;

/**
 * Shows the slot-12 ad at the top of the apps list, or hides its row.
 */
final class TopAdListener implements AdListener {
    final AppsManagerActivity activity;

    TopAdListener(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(LoadedAd ad) {
        AppsManagerActivity.showTopAd(activity, ad);
    }

    @Override
    public void onAdFailed() {
        AppsManagerActivity.showTopAd(activity, null);
    }
}
