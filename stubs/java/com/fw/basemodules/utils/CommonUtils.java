// Stands in for the maker's SDK common helpers: the same-day check, and the ad gates (no ad is ever shown).
package com.fw.basemodules.utils;

import android.content.Context;

import java.util.Calendar;

public final class CommonUtils {
    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The ad stand-in never fills, so every scheduled ad is skipped. */
    public static boolean shouldSkipAd(Context context) {
        return true;
    }

    /** No ad condition is ever met by the ad stand-in. */
    public static boolean matchesCondition(Context context, Object condition) {
        return false;
    }
}
