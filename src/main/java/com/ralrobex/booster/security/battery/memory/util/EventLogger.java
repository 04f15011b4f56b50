/*
 * Forwards app events to the StatsTracker singleton, and each method tags the event with its own
 * fixed category. A null context makes every method do nothing. Any exception thrown by tracking
 * is swallowed, so logging never fails the caller. reportSampleRate reads its rate from
 * SampleRateController, which gives 100 when no rate is stored.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;

public final class EventLogger {

    /**
     * Category "clean". Like the boost and cooler methods, it sends no operation and passes null
     * as the third tracking argument.
     */
    public static void logClean(Context context, String event) {
        if (context != null) {
            try {
                StatsTracker.getInstance(context).track("clean", event, null);
            } catch (Exception ex) {
            }
        }
    }

    public static void logBoost(Context context, String event) {
        if (context != null) {
            try {
                StatsTracker.getInstance(context).track("boost", event, null);
            } catch (Exception ex) {
            }
        }
    }

    public static void logCooler(Context context, String event) {
        if (context != null) {
            try {
                StatsTracker.getInstance(context).track("cooler", event, null);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The notification methods pass the caller's operation through as the third tracking argument.
     */
    public static void logNotificationShow(Context context, String event, String operation) {
        if (context != null) {
            try {
                StatsTracker.getInstance(context).track("notification_show", event, operation);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * event and operation are passed unchanged as the second and third tracking arguments.
     */
    public static void logNotificationClick(Context context, String event, String operation) {
        if (context != null) {
            try {
                StatsTracker.getInstance(context).track("notification_click", event, operation);
            } catch (Exception ex) {
            }
        }
    }

    public static void logNotificationAggregation(Context context, String event, String operation) {
        if (context != null) {
            try {
                StatsTracker.getInstance(context).track("notification_aggregation", event, operation);
            } catch (Exception ex) {
            }
        }
    }

    public static void logNotificationCleanGuide(Context context, String event, String operation) {
        if (context != null) {
            try {
                StatsTracker.getInstance(context).track("notification_clean_guide", event, operation);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sends the current rate at once through trackNow, tagged "1".
     * SampleRateController.recordUsage sends the same figure tagged "2".
     */
    public static void reportSampleRate(Context context) {
        if(context == null){
            return ;
        }
        try {
            float sampleRate = SampleRateController.getInstance(context).getSampleRate();
            StatsTracker.getInstance(context).trackNow(
                    "ntfu", "1",
                    String.valueOf(sampleRate));
        } catch (Exception e) {
        }
    }
}
