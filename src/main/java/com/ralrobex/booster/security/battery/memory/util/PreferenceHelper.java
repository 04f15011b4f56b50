/*
 * Stores and reads int values in the app's default shared preferences. Writes are applied
 * asynchronously, and reading a missing key returns 0.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

    public static void setPreferenceInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value)
                .apply();
    }

    public static int getPreferenceInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                key, 0);
    }
}
