// Stands in for the maker's SDK referrer follow-up service: the start is written to the log; there is no server to follow up with.
package com.fw.basemodules.ptoes;

import android.content.Context;
import android.util.Log;

public final class MgBSS {
    public static void start(Context context) {
        Log.i("FwMgBSS", "referrer follow-up for " + context.getPackageName());
    }
}
