// Stands in for the maker's SDK launch tracking: each launch is written to the log.
package com.fw.basemodules.tracking;

import android.content.Context;
import android.util.Log;

public final class LaunchTracker {
    public static void trackLaunch(Context context) {
        Log.i("FwLaunchTracker", "launch " + context.getClass().getName());
    }
}
