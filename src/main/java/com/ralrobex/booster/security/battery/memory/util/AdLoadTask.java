/*
 * Gates an ad load behind a per-placement daily show cap and then starts it. doInBackground reads
 * the stored show day and impression count from default shared preferences, resets the count when
 * the day has changed, and yields whether loading is allowed. onPostExecute then either builds and
 * starts an AdLoader or reports failure through AdLoadCallback. cancelLoad tears down a running
 * loader and reports failure the same way. Only a successful load reaches the callback's
 * onAdLoaded, and only when the listener was attached.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.capping.AdCappingManager;
import com.fw.basemodules.ad.loader.callback.AdCallback;
import com.fw.basemodules.ad.loader.data.AdData;
import com.fw.basemodules.ad.loader.result.AdSuccess;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AdLoadTask extends BackgroundTask<Boolean> {

    /**
     * Created only in onPostExecute when loading is allowed, so it stays null if the cap blocked
     * the load or the task has not reached that point.
     */
    private AdLoader adLoader;
    private Context context;
    private int placementId;
    private AdLoadCallback callback;
    private boolean skipListener;

    @Override
    protected Boolean doInBackground() {
        boolean canLoad = true;
        Context context = AdLoadTask.this.context;
        int id = this.placementId;
        String dateKey = ShowCountPrefs.showDateKey(id);
        String numKey = ShowCountPrefs.showNumKey(id);
        long now = System.currentTimeMillis();
        // The day becomes an eight-digit yyyyMMdd number, so a later day always compares greater
        // than an earlier one.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
        long date = Long.parseLong(today);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long spDate = preferences.getLong(dateKey, 0);
        // A stored day equal to or later than today counts as the same day. With nothing stored,
        // the default 0 is always earlier, so the count is reset.
        boolean sameDay = date <= spDate;
        if (!sameDay) {
            PreferenceHelper.setPreferenceInt(context, numKey, 0);
        } else {
            int cappingValue = AdCappingManager.showCapping(context, id);
            // A cap of 0 means no limit. Example: with a cap of 3 and 3 impressions recorded, 3 <
            // 3 is false, so the load is refused.
            if (cappingValue != 0) {
                int impressions = PreferenceHelper.getPreferenceInt(context, numKey);
                canLoad = impressions < cappingValue;
            }
        }
        return canLoad;
    }

    public AdLoadTask(Context context, int id, AdLoadCallback callback, boolean skipListener) {
        // Keeping the application context avoids holding on to an Activity for as long as the task
        // and the loader live.
        this.context = context.getApplicationContext();
        this.placementId = id;
        this.callback = callback;
        this.skipListener = skipListener;
    }

    @Override
    protected final void onPostExecute(Boolean canLoad) {
        if (canLoad) {
            adLoader = new AdLoader(context, placementId);
            adLoader.timeoutMillis = 15000L;
            // With skipListener set, no AdCallback is attached, so callback.onAdLoaded is never
            // called for this load.
            if (!skipListener) {
                adLoader.listener = adListener;
            }
            adLoader.load();
        } else {
            if (callback != null) {
                callback.onAdFailed();
            }
        }
    }

    public final void cancelLoad() {
        if (adLoader != null) {
            adLoader.listener = null;
            adLoader.destroy();
        }
        // Runs the refusal branch, so a non-null callback gets onAdFailed even when an ad was
        // still loading.
        onPostExecute(false);
    }

    public interface AdLoadCallback {
        void onAdFailed();
        void onAdLoaded(AdData adData);
    }

    /**
     * Only onAdLoaded is forwarded to the callback; requests, successes, shows and clicks are
     * ignored here as well.
     */
    private AdCallback adListener = new AdCallback() {
        @Override
        public final void onAdRequested() {

        }

        @Override
        public final void onAdError(int errorId, String errorTitle, String errorMessage) {
            // no callback here
        }

        @Override
        public final void onAdLoaded(AdData data) {
            if (callback != null) {
                callback.onAdLoaded(data);
            }
        }

        @Override
        public final void onAdSuccess(AdSuccess success) {

        }

        @Override
        public final void onAdShown() {

        }

        @Override
        public final void onAdClicked() {

        }
    };

}
