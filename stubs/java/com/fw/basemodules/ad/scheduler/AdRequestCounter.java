// Stands in for the maker's SDK daily count of ad requests (the "ad_request_num" setting the app reads).
package com.fw.basemodules.ad.scheduler;

import android.content.Context;

import com.fw.basemodules.utils.PrefUtils;

public final class AdRequestCounter {
    public static void reset(Context context) {
        PrefUtils.getInstance(context).putInt("ad_request_num", 0);
    }
}
