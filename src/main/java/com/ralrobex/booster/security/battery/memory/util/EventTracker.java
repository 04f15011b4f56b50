package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screen and action events (category, action). Events are held and handed to
 * StatsTracker in batches: when BATCH_SIZE are waiting, or when a screen calls flush on leaving.
 * logPageView also remembers the page, so that logPageLeave can record leaving it.
 */
public final class EventTracker {
    private static final int BATCH_SIZE = 10;
    private static final List<String[]> pending = new ArrayList<>();
    private static String currentPage;

    public static void trackEvent(Context context, String category, String action) {
        if (context == null) {
            return;
        }
        synchronized (pending) {
            pending.add(new String[]{category, action});
            if (pending.size() >= BATCH_SIZE) {
                flush(context);
            }
        }
    }

    public static void logPageView(Context context, String page, String action) {
        currentPage = page;
        trackEvent(context, page, action);
    }

    public static void logPageLeave(Context context) {
        if (currentPage != null) {
            trackEvent(context, currentPage, "leave");
            currentPage = null;
        }
        flush(context);
    }

    public static void flush(Context context) {
        if (context == null) {
            return;
        }
        synchronized (pending) {
            try {
                StatsTracker tracker = StatsTracker.getInstance(context);
                for (String[] event : pending) {
                    tracker.track(event[0], event[1], null);
                }
            } catch (Exception ex) {
            }
            pending.clear();
        }
    }
}
