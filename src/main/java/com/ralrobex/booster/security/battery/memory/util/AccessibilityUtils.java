package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether an accessibility service of this app is turned on in the system settings.
 */
public final class AccessibilityUtils {

    public static boolean isEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(context.getPackageName() + "/");
    }
}
