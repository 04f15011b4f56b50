// Stands in for the maker's SDK config of one ad source: the clickable area and its placements.
package com.fw.basemodules.ad.config;

import java.util.List;

public class AdSourceConfig {
    /** 1: images and button, 2: button only. */
    public int clickArea;
    public List<AdPlacement> placements;
}
