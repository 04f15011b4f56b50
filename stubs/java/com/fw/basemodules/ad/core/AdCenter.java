// Stands in for the maker's SDK ad availability check: no ad ever fills, so none is available.
package com.fw.basemodules.ad.core;

import android.content.Context;

import com.fw.basemodules.ad.core.loader.AdLoader;

public final class AdCenter {
    private static AdCenter instance;

    public static synchronized AdCenter getInstance(Context context) {
        if (instance == null) {
            instance = new AdCenter();
        }
        return instance;
    }

    public boolean isAvailable(AdLoader loader, Object extra) {
        return false;
    }
}
