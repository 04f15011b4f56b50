// Stands in for the maker's SDK full-screen ad; the ad stand-in never produces one.
package com.fw.basemodules.ad.loader.format;

public interface InterstitialAd {
    boolean show();
}
