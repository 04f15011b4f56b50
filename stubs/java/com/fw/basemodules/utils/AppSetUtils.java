// Stands in for the maker's SDK app helpers: this app's name, the installed packages, and the pre-report fetch.
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

public final class AppSetUtils {
    public interface Callback {
        void onComplete();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static Set<String> getInstalledPackages(Context context) {
        Set<String> packages = new HashSet<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    /** Nothing is fetched from a server by the stand-in, so the callback is told at once that it is done. */
    public static void fetch(Context context, Callback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
