// Stands in for the maker's SDK network checks and its lock-screen feature switch.
package com.fw.basemodules.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityUtils {
    /** One switch: the charging lock screen that the settings screen and the charge guide turn on and off. */
    static final String LOCK_SCREEN_KEY = "charge_lock_screen";

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isConnected(context);
    }

    public static boolean isOffline(Context context) {
        return !isConnected(context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PrefUtils.getInstance(context).getBoolean(LOCK_SCREEN_KEY, false);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        PrefUtils.getInstance(context).putBoolean(LOCK_SCREEN_KEY, enabled);
    }

    public static void setChargeLockScreenEnabled(Context context, boolean enabled) {
        setLockScreenEnabled(context, enabled);
    }
}
