// Stands in for the maker's SDK preference store: one SharedPreferences file of the SDK's own settings.
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtils {
    private static PrefUtils instance;
    private final SharedPreferences preferences;

    private PrefUtils(Context context) {
        preferences = context.getSharedPreferences("basemodules_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PrefUtils(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
