// Stands in for the maker's SDK loaded Facebook native ad with its source (ad.manager); the ad stand-in never produces one.
package com.fw.basemodules.ad.manager;

import com.facebook.ads.NativeAd;

public interface NativeAdInfo extends AdInfo {
    NativeAd getNativeAd();
}
