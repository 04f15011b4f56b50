// Stands in for the maker's SDK page ad config: it comes from the ad server, so without one there is none (null).
package com.fw.basemodules.ad.config;

import android.content.Context;

public final class AdConfigLoader {
    public static PageAdConfig load(Context context, int pageCode, Object extra) {
        return null;
    }
}
