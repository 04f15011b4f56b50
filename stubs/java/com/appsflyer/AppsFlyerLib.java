// Stands in for the AppsFlyer SDK (its old static API): the key is kept and each tracking call is written to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {
    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void sendTracking(Context context) {
        Log.i("AppsFlyerLib", "tracking " + context.getPackageName() + " key " + appsFlyerKey);
    }
}
