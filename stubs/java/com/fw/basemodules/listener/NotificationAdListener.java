// Stands in for the maker's SDK listener for memory and process notices, handed their ad.
package com.fw.basemodules.listener;

import com.fw.basemodules.ad.model.AdItem;

public interface NotificationAdListener {
    void onAdReady(AdItem ad);
}
