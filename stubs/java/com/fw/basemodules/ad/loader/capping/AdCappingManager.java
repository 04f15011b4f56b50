// Stands in for the maker's SDK daily show caps: the caps come with the ad config, which never arrives, so no cap is set (0).
package com.fw.basemodules.ad.loader.capping;

import android.content.Context;

public final class AdCappingManager {
    public static int showCapping(Context context, int placementId) {
        return 0;
    }
}
