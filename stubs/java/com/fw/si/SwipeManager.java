// Stands in for the maker's swipe side launcher: keeps its on/off state in SwipePrefs (the launcher itself is not there).
package com.fw.si;

import com.fw.si.config.SwipePrefs;

public final class SwipeManager {
    private static SwipeManager instance;

    public static synchronized SwipeManager getInstance() {
        if (instance == null) {
            instance = new SwipeManager();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return SwipePrefs.getInstance().preferences.getBoolean(SwipePrefs.KEY_ENABLED, false);
    }

    public void enable() {
        SwipePrefs.getInstance().preferences.edit().putBoolean(SwipePrefs.KEY_ENABLED, true).apply();
    }

    public void disable() {
        SwipePrefs.getInstance().preferences.edit().putBoolean(SwipePrefs.KEY_ENABLED, false).apply();
    }
}
