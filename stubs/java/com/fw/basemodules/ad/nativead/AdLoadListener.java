// Stands in for the maker's SDK listener of a native ad load (ad.nativead).
package com.fw.basemodules.ad.nativead;

import com.fw.basemodules.ad.status.AdResult;

public interface AdLoadListener {
    void onFailed(AdResult result);

    void onLoaded(AdItem item);

    void onRefreshed(AdItem item);

    void onFinished();
}
