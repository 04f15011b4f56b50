// Stands in for the maker's SDK loaded Facebook native ad item (ad.nativead); the ad stand-in never produces one.
package com.fw.basemodules.ad.nativead;

import com.facebook.ads.NativeAd;

public interface NativeAdWrapper extends AdItem {
    NativeAd getNativeAd();
}
