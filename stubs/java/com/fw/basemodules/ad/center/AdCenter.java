// Stands in for the maker's SDK ad settings by screen: they come with the ad config, which never arrives, so there are none and no ad is enabled.
package com.fw.basemodules.ad.center;

import android.content.Context;

public final class AdCenter {
    private static AdCenter instance;

    public static synchronized AdCenter getInstance(Context context) {
        if (instance == null) {
            instance = new AdCenter();
        }
        return instance;
    }

    public <T> T getSettings(Class<T> type) {
        return null;
    }

    public boolean isAdEnabled(Object settings, Object extra) {
        return false;
    }
}
