package com.ralrobex.booster.security.battery.memory.activity;

import com.fw.basemodules.ad.manager.AdInfo;
import com.fw.basemodules.ad.manager.AdListener;

/**
 * The slot-11 ad came: it takes the place of the ad card.
 */
final class ResultAdListener implements AdListener {
    final CleanActivity activity;

    ResultAdListener(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(AdInfo ad) {
        CleanActivity.replaceAdView(activity, ad);
    }
}
