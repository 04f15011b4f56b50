// Stands in for the maker's SDK ad shown after a delay when its condition holds; the ad stand-in never makes one.
package com.fw.basemodules.ad.model.type;

public abstract class DelayedAd extends StandardAd {
    public abstract Object getCondition();

    public abstract long getShowDelay();
}
