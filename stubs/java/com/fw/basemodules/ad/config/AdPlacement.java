// Stands in for the maker's SDK config of one ad placement.
package com.fw.basemodules.ad.config;

public class AdPlacement {
    public String placementId;
}
