// Stands in for the maker's SDK listener for the apps-locker notice, handed its ad.
package com.fw.basemodules.listener;

import com.fw.basemodules.ad.model.AdItem;

public interface AppsLockerListener {
    void onAdReady(AdItem ad);
}
