// Stands in for the maker's SDK loaded Facebook native ad; never produced.
package com.fw.basemodules.ad.core;

import com.facebook.ads.NativeAd;

public interface NativeAdWrapper extends AdItem {
    NativeAd getNativeAd();
}
