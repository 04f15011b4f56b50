// Stands in for the maker's SDK loaded ad; the ad stand-in never produces one.
package com.fw.basemodules.ad.core;

import com.fw.basemodules.ad.b.AdResult;

public interface AdItem {
    String getRequestId();

    AdResult.Placement getPlacement();
}
