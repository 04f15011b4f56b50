// Stands in for the maker's SDK ad view stats: each record is written to the log, nothing is sent.
package com.fw.basemodules.ad.stats;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.view.AdViewListener;

public final class AdStats {
    private static final String TAG = "FwAdStats";

    public static void record(Context context, NativeAd ad, String placementId, int pageCode, int event) {
        Log.i(TAG, "record page=" + pageCode + " placement=" + placementId + " event=" + event);
    }

    public static void registerListener(Context context, NativeAd ad, String placementId, int pageCode, AdViewListener listener) {
        Log.i(TAG, "watch page=" + pageCode + " placement=" + placementId);
    }
}
