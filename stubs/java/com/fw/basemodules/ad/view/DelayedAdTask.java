// Stands in for the maker's SDK step run a while after an ad is bound in a full-page ad view; the stand-in has no such step.
package com.fw.basemodules.ad.view;

import com.facebook.ads.NativeAd;

public class DelayedAdTask implements Runnable {
    final AdFullScreenStyle style;
    final NativeAd ad;
    final String placementId;
    final int pageCode;

    public DelayedAdTask(AdFullScreenStyle style, NativeAd ad, String placementId, int pageCode) {
        this.style = style;
        this.ad = ad;
        this.placementId = placementId;
        this.pageCode = pageCode;
    }

    @Override
    public void run() {
    }
}
