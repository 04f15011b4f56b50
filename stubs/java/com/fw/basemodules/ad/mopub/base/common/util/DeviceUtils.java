// Stands in for the maker's SDK device helper: the network check.
package com.fw.basemodules.ad.mopub.base.common.util;

import android.content.Context;

import com.fw.basemodules.utils.ConnectivityUtils;

public final class DeviceUtils {
    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityUtils.isConnected(context);
    }
}
