/*
 * Checks and requests the usage-stats permission. hasUsageAccess treats a non-empty usage query as
 * proof of access. requestUsageAccess opens the usage-access settings screen, then posts two tasks
 * on the calling thread's looper: after 500 ms it attaches the popup's hint view once, and after
 * 10.5 s it dismisses the popup if it is attached. Both tasks share the popup's attached flag, so
 * dismissal only follows a successful attach.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.ralrobex.booster.security.battery.memory.traffic.UsageSettingHintPopup;

import java.util.List;

public final class UsageAccessHelper {

    /**
     * Returns true below API 21. Above that, it is true only when a query from time 0 to now
     * returns stats. An empty list or any exception counts as no access.
     */
    public static boolean hasUsageAccess(Context context) {
        boolean hasUsageStats=true;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ) {
            hasUsageStats = false;
            try {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
                if (stats != null && !stats.isEmpty()) {
                    hasUsageStats =true;
                }
            }catch (Exception e){}
        }
        return hasUsageStats;
    }

    /**
     * The context must be an Activity and the call must come from a thread with a looper.
     * Otherwise the exception is printed and no popup tasks are posted.
     */
    public static void requestUsageAccess(final Context context, final UsageSettingHintPopup popup) {
        if(context!=null){
            try {

                Intent intent =new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                ((Activity)context).startActivityForResult(intent,103);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(popup!=null){
                            // show the hint overlay once
                            try {
                                if (!popup.attached) {
                                    popup.windowManager.addView(popup.hintView, popup.layoutParams);
                                    popup.attached = true;
                                }
                            } catch (Exception e1) {}
                        }
                    }
                }, 500);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(popup!=null && popup.attached){
                            popup.dismiss();
                        }
                    }
                }, 10500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
