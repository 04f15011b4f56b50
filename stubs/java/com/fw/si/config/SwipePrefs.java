// Stands in for the maker's swipe-launcher settings: the SharedPreferences its switch is kept in.
package com.fw.si.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class SwipePrefs {
    /** Whether the swipe launcher is switched on. */
    public static final String KEY_ENABLED = "se_sh";
    private static SwipePrefs instance;
    public final SharedPreferences preferences;

    private SwipePrefs(Context context) {
        preferences = context.getSharedPreferences("swipe_prefs", Context.MODE_PRIVATE);
    }

    /** Called by the SDK's base screen with the application context, before any screen reads the switch. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SwipePrefs(context.getApplicationContext());
        }
    }

    public static synchronized SwipePrefs getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SwipePrefs.init(Context) has not been called");
        }
        return instance;
    }
}
