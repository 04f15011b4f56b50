package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The channel the app was installed through, for the stats: the installing store's package name,
 * or "unknown" when the app was not installed by a store.
 */
public final class ChannelUtils {

    public static String getChannel(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            // the package is not known to the package manager
        }
        return TextUtils.isEmpty(installer) ? "unknown" : installer;
    }
}
