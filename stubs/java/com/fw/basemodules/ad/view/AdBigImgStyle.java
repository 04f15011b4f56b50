// Stands in for the maker's SDK large-image native ad view: no ad ever fills, so it starts hidden.
package com.fw.basemodules.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;

public class AdBigImgStyle extends FrameLayout {
    public AdBigImgStyle(Context context) {
        this(context, null);
    }

    public AdBigImgStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Ties the ad to this view, so a tap on it opens the ad. */
    public void bindAd(NativeAd ad, int adSource, String placementId) {
        ad.unregisterView();
        ad.registerViewForInteraction(this);
    }
}
