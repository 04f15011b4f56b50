/*
 * Keeps a per-id show record in the default shared preferences: the date of the latest show and a
 * running show count.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fw.basemodules.utils.DateUtils;

public final class ShowCountPrefs {
  static String showDateKey(int id) {
    return "key_" + id + "_show_date";
  }

  /**
   * Id 7 gives "key_7_show_num".
   */
  static String showNumKey(int id) {
    return "key_" + id + "_show_num";
  }

  public static void recordShow(Context context, int id) {
    String showDateKey = showDateKey(id);
    String showNumKey = showNumKey(id);
    // The formatted date is parsed as a number, so DateUtils.formatDate has to return digits only
    // or parseLong throws.
    long timestamp = Long.parseLong(DateUtils.formatDate(System.currentTimeMillis()));
    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(showDateKey,
        timestamp).apply();
    PreferenceHelper.setPreferenceInt(context,showNumKey,PreferenceHelper.getPreferenceInt(context,showNumKey)+1);
  }

}
