// Stands in for the maker's SDK listener of an ad request: config, loaded and cached ads, failure.
package com.fw.basemodules.ad.core;

import com.fw.basemodules.ad.model.AdResult;

public interface AdRequestListener {
    void onConfigLoaded(AdResult adResult);

    void onAdLoaded(AdItem adItem);

    void onAdCached(AdItem adItem);

    void onAdFailed();
}
