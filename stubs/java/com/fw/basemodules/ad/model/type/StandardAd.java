// Stands in for the maker's SDK scheduled ad with its own config values; the ad stand-in never makes one.
package com.fw.basemodules.ad.model.type;

import com.fw.basemodules.ad.model.AdItem;

public abstract class StandardAd extends AdItem {
    public abstract int getConfigInt(String key);
}
