/*
 * Wraps a stats agent in a lazily created, process-wide instance and forwards tracking calls to
 * its reporter. The agent is initialised and started once, in the constructor, during the first
 * getInstance call. trackReach sends a "reach" event and stores its time in a static field.
 * needsReachReport compares against that time to decide whether another report is due.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import stats.sdk.core.StatsAgent;
import stats.sdk.core.StatsReporter;

public final class StatsTracker {
    private static StatsTracker instance;

    public static StatsTracker getInstance(Context context) {
        // Locks on StatsAgent.class so that concurrent first calls create only one instance; the
        // application context is kept rather than the caller's.
        synchronized (StatsAgent.class) {
            if (instance == null) {
                instance = new StatsTracker(context);
                instance.appContext = context.getApplicationContext();
            }
        }
        return instance;
    }

    private StatsAgent tracker;
    private StatsReporter reporter;
    private Context appContext;

    private StatsTracker(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        // The agent is set up with the channel from ChannelUtils and started before the reporter
        // is used.
        tracker = StatsAgent.init(context, "YOUR_STATS_APP_ID", "https://collector.example", ChannelUtils.getChannel(context));
        reporter = tracker.getReporter();
        StatsAgent.start();
    }

    public final void track(String categoryId, String actionId, String featureId) {
        if (null != reporter) {
            // The last argument is false here and true in trackNow; that is the only difference
            // between the two methods.
            reporter.track(categoryId, actionId,featureId ,false);
        }
    }

    public final void trackNow(String categoryId, String actionId, String featureId) {
        if (null != reporter) {
            reporter.track(categoryId, actionId,featureId,true);
        }
    }

    public final void trackEvent(String featureId){
        if (null != reporter) {
            reporter.send(StatsReporter.createEvent(featureId,null,null,1,true));
        }
    }

    public static long lastReachTime = 0;
    public final void trackReach(){
        trackEvent("reach");
        lastReachTime = System.currentTimeMillis();
    }

    public static boolean needsReachReport(){
        long currentTimeMillis = System.currentTimeMillis();
        // A report is due when more than 600000 ms (10 minutes) have passed or the calendar day
        // has changed; while lastReachTime is still 0, the check returns true.
        return currentTimeMillis-lastReachTime>10*60*1000 || !isSameDay(currentTimeMillis, lastReachTime);
    }

    /**
     * Compares year and day of year using Calendar in the default time zone.
     */
    private static boolean isSameDay(long dateOne,long dateTwo){
        try{
            Calendar calDateA = Calendar.getInstance();
            calDateA.setTime(new Date(dateOne));

            Calendar calDateB = Calendar.getInstance();
            calDateB.setTime(new Date(dateTwo));

            return ((calDateA.get(Calendar.YEAR) == calDateB
                    .get(Calendar.YEAR))
                    && (calDateA.get(Calendar.DAY_OF_YEAR) == calDateB
                    .get(Calendar.DAY_OF_YEAR)));
        }catch (Exception e){
            return false;
        }
    }

}
