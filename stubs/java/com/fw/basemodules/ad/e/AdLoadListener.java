// Stands in for the maker's SDK listener of a native ad load.
package com.fw.basemodules.ad.e;

import com.fw.basemodules.ad.b.AdResult;
import com.fw.basemodules.ad.core.AdItem;

public interface AdLoadListener {
    void onLoadStart();

    void onLoadError(AdResult adResult);

    void onAdLoaded(AdItem adItem);

    void onAdClicked(AdItem adItem);
}
