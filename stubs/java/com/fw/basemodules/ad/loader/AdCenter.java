// Stands in for the maker's SDK store of ready ads by format: no ad ever fills, so none is ready and none may show.
package com.fw.basemodules.ad.loader;

import android.content.Context;

import com.fw.basemodules.ad.loader.format.InterstitialAd;

public final class AdCenter {
    private static AdCenter instance;

    public static synchronized AdCenter getInstance(Context context) {
        if (instance == null) {
            instance = new AdCenter();
        }
        return instance;
    }

    public <T> T getAd(Class<T> format) {
        return null;
    }

    public boolean canShow(InterstitialAd ad, Object extra) {
        return false;
    }
}
