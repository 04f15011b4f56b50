// Stands in for the maker's SDK loader of a Facebook native ad; the ad stand-in never makes one.
package com.fw.basemodules.ad.loader;

import com.facebook.ads.NativeAd;

public interface FacebookAdWrapper extends AdWrapper {
    NativeAd getNativeAd();
}
