// Stands in for the maker's SDK listener for delayed ads, handed the ad when it is due.
package com.fw.basemodules.listener;

import com.fw.basemodules.ad.model.AdItem;

public interface DelayedAdListener {
    void onAdReady(AdItem ad);
}
