// Stands in for the maker's SDK charge-lock flag: reads the lock-screen switch ConnectivityUtils keeps.
package com.fw.basemodules.util;

import android.content.Context;

import com.fw.basemodules.utils.ConnectivityUtils;

public final class ChargeLockSettings {
    public static boolean isEnabled(Context context) {
        return ConnectivityUtils.isLockScreenEnabled(context);
    }
}
