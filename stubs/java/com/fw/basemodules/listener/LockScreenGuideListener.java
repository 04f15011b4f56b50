// Stands in for the maker's SDK listener for the charging lock-screen guide, handed the ad that goes with it.
package com.fw.basemodules.listener;

import com.fw.basemodules.ad.model.AdItem;

public interface LockScreenGuideListener {
    void onAdReady(AdItem ad);
}
