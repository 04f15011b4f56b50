/*
 * Builds a five-line plain-text block: package with version name and code, Android release with
 * API level, maker and model, screen size with density, and default locale.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The app and device facts that go into the feedback email.
 */
public final class ClientInfoUtils {

    public static String getClientInfo(Activity activity) {
        // Taken from the activity's resources, so width and height follow the current orientation.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getPackageName())
                .append(' ').append(BoosterUtils.getAppVersionName(activity))
                .append(" (").append(BoosterUtils.getAppVersionCode(activity)).append(')');
        sb.append("\nAndroid ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')');
        sb.append("\n").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        sb.append("\n").append(dm.widthPixels).append('x').append(dm.heightPixels).append(' ').append(dm.densityDpi).append("dpi");
        // Locale.toString gives forms such as en_US.
        sb.append("\n").append(Locale.getDefault().toString());
        return sb.toString();
    }
}
