// Stands in for the maker's stats SDK agent: holds the app's stats settings and a reporter that logs each event.
package stats.sdk.core;

import android.content.Context;
import android.util.Log;

public final class StatsAgent {
    static final String TAG = "StatsAgent";
    private static StatsAgent instance;
    private final StatsReporter reporter = new StatsReporter();

    private StatsAgent(String appId, String url, String channel) {
        Log.i(TAG, "init app " + appId + " channel " + channel + " collector " + url);
    }

    public static synchronized StatsAgent init(Context context, String appId, String url, String channel) {
        if (instance == null) {
            instance = new StatsAgent(appId, url, channel);
        }
        return instance;
    }

    public StatsReporter getReporter() {
        return reporter;
    }

    public static void start() {
        Log.i(TAG, "start");
    }
}
