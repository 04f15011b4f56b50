package com.ralrobex.booster.security.battery.memory.activity;

import com.fw.basemodules.ad.manager.AdInfo;
import com.fw.basemodules.ad.manager.AdListener;

/**
 * The slot-9 ad came: it fills the ad card, which slides in.
 */
final class CleanAdListener implements AdListener {
    final CleanActivity activity;

    CleanAdListener(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(AdInfo ad) {
        CleanActivity.bindNativeAd(activity, ad);
        CleanActivity.slideInAdView(activity);
    }
}
