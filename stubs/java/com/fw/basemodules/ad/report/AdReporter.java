// Stands in for the maker's SDK ad reports: each report is written to the log, nothing is sent.
package com.fw.basemodules.ad.report;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.NativeAd;

public final class AdReporter {
    private static final String TAG = "FwAdReporter";

    public static void report(Context context, NativeAd ad, String placementId, int adId, int event) {
        Log.i(TAG, "ad " + adId + " placement=" + placementId + " event=" + event);
    }

    public static void report(Context context, NativeAd ad, String placementId, int adId) {
        Log.i(TAG, "ad " + adId + " placement=" + placementId);
    }

    public static void reportImpression(Context context, NativeAd ad, String placementId, int adId) {
        Log.i(TAG, "impression ad " + adId + " placement=" + placementId);
    }

    public static void reportClick(Context context, NativeAd ad, int adId, int event, String url) {
        Log.i(TAG, "click ad " + adId + " event=" + event + " url=" + url);
    }
}
