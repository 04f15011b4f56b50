package com.ralrobex.booster.security.battery.memory.ads;

import android.content.Context;
import android.util.Log;

import com.fw.basemodules.report.data.AdEventInfo;

/**
 * Reports an ad shown by the app. Nothing is sent anywhere: the event is written to the log.
 */
public final class AdReporter {
    private static final String TAG = "AdReporter";

    public static void report(Context context, AdEventInfo info) {
        Log.i(TAG, "ad shown: source=" + info.source + " placement=" + info.placementId + " unit=" + info.unitId
                + " ad=" + info.description);
    }
}
