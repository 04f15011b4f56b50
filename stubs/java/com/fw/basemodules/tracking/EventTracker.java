// Stands in for the maker's SDK install/online reporting: each report is written to the log.
package com.fw.basemodules.tracking;

import android.content.Context;
import android.util.Log;

public final class EventTracker {
    private static final String TAG = "FwEventTracker";

    public static void reportReferrer(Context context, String referrer) {
        Log.i(TAG, "referrer " + referrer);
    }

    public static void reportOnline(Context context) {
        Log.i(TAG, "online " + context.getPackageName());
    }
}
