// Stands in for the maker's SDK loaded native ad item (ad.nativead); the ad stand-in never produces one.
package com.fw.basemodules.ad.nativead;

public interface AdItem {
    String getAdId();
}
