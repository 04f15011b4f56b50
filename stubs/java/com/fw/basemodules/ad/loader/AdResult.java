// Stands in for the maker's SDK loaded ad of an ad id; the ad stand-in never produces one.
package com.fw.basemodules.ad.loader;

public interface AdResult {
    /** The network's ad object (a com.facebook.ads.NativeAd for native ads). */
    Object getAd();

    int getAdSource();

    String getPlacementId();
}
