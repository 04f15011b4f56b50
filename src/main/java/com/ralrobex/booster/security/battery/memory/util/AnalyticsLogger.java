/*
 * Sends a named event with no parameters to Facebook App Events, building a new logger on each
 * call.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;

public final class AnalyticsLogger {
    public static void logEvent(Context context, String event) {
        com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent(event, null);
    }
}
