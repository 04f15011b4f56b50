// Stands in for the maker's SDK loaded ad (ad.manager); the ad stand-in never produces one.
package com.fw.basemodules.ad.manager;

public interface LoadedAd {
    String getPlacementId();
}
