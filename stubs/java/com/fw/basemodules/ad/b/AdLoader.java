// Stands in for the maker's SDK ad config lookup: no config arrives without its server, so none is found.
package com.fw.basemodules.ad.b;

import android.content.Context;

public final class AdLoader {
    public static AdResult getAdResult(Context context, int adId, Object extra) {
        return null;
    }
}
