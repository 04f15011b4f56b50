// Stands in for the maker's SDK data of a loaded ad; the ad stand-in never produces one.
package com.fw.basemodules.ad.loader.data;

public class AdData {
    /** How the ad shows: 1 on its own (interstitial), 2 inside a native ad view. */
    public int type;
}
