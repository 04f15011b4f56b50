// Stands in for the maker's SDK loaded ad with its source (ad.manager); the ad stand-in never produces one.
package com.fw.basemodules.ad.manager;

public interface AdInfo {
    Object getAdObject();

    String getPlacementId();

    int getSourceType();

    String getUnitId();
}
