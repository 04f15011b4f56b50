// Stands in for the maker's SDK date helper: the day of a time as yyyyMMdd, which callers parse and compare.
package com.fw.basemodules.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(timeMillis));
    }
}
