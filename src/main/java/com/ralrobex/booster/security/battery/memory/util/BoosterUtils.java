/*
 * Static helpers for the booster app. Many methods read or write flags and timestamps in the
 * private preferences file named by BC; a few use the default preferences for the CPU temperature
 * unit and app-lock options. Timestamps written by setLastScanTime, setLastShortcutBoostCleanTime
 * and saveCurrentTimeForKey are later compared with the current clock by isScanTimeout,
 * isShortcutBoostCleanTimeout and similar checks, which throttles repeated work. The other methods
 * format sizes, dates and lock delays for display, query battery, screen and storage state from
 * system services, and build intents for shortcuts, feedback email, APK install and the boost
 * result screen. They also ask AdCenter whether result-page or notification ads may show.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.BoostFinishActivity;
import com.ralrobex.booster.security.battery.memory.activity.BoostShortCutActivity;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.fw.basemodules.ad.center.AdCenter;
import com.fw.basemodules.ad.center.settings.CleanResultAdSettings;
import com.fw.basemodules.ad.center.settings.notification.NotificationBoostCleanAdSettings;
import com.fw.basemodules.utils.ConnectivityUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static members and keeps no state apart from what it writes to preferences.
 */
public final class BoosterUtils {
  /**
   * Name of the private preferences file used by most getters and setters here. A key written by
   * one method is read back by its partner, so renaming a key in one place means renaming it in
   * the other too.
   */
  private static final String BC = "BC";

  public static int getStatusBarHeight(Context context) {
    int statusBarHeight = 0;
    // getIdentifier returns 0 when the platform resource is absent, so the guard leaves the height
    // at 0 instead of asking for an invalid id.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  public static void setLastScanTime(Context context, long time) {
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    // commit writes synchronously. isScanTimeout reads this key with a default of 0, so until this
    // is first called every scan counts as timed out.
    sp.edit().putLong("last_scan_time",time).commit();
  }

  public static void setLastShortcutBoostCleanTime(Context context, long time) {
    // A null context is ignored quietly here, while the getter below dereferences it directly.
    if (context == null) return;

    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    sp.edit().putLong("last_shortcut_boost_clean_time", time).commit();
  }

  public static long getLastShortcutBoostCleanTime(Context context)  {
      SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
      return sp.getLong("last_shortcut_boost_clean_time", 0);
  }

  public static void setScanComplete(Context context, boolean isScanComplete) {
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    sp.edit().putBoolean("is_scan_complete", isScanComplete).commit();
  }

  public static void setCleanComplete(Context context, boolean isCleanComplete) {
      SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
      // Uses apply, so the write is asynchronous, unlike the commit calls in the neighbouring
      // setters.
      sp.edit().putBoolean("is_clean_complete", isCleanComplete).apply();
  }

  public static boolean isCharging(Context context) {
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Registering a null receiver for the sticky battery broadcast returns the last battery intent
    // without subscribing to later ones.
    Intent batteryStatus = context.registerReceiver(null, ifilter);
    int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    // Only AC and USB count as charging; any other EXTRA_PLUGGED value, including the -1 default
    // when the extra is missing, gives false.
    return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
  }

  /**
   * 判断上次扫描距离现在是否超过	 15 分钟
   */
  public static boolean isScanTimeout(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    final long lastScanTime = prefs.getLong("last_scan_time", 0);
    // The threshold is 15 × 60 × 1000 = 900,000 ms. With no stored time the default 0 makes the
    // difference the whole epoch time, so this returns true.
    if (System.currentTimeMillis() - lastScanTime > 15 * 60 * 1000) {
      return true;
    }

    return false;
  }

  /**
   * 判断上次快捷方式一键加速、清理是否距离现在超过阀值（1分钟）
   */
  public static boolean isShortcutBoostCleanTimeout(Context context) {
    long lastShortcutCleanBoostTime = BoosterUtils.getLastShortcutBoostCleanTime(context);
    // The threshold is 60,000 ms; a clean recorded 30 s ago gives a difference of 30,000, so this
    // returns false.
    return System.currentTimeMillis() - lastShortcutCleanBoostTime > 60 * 1000;
  }

  /**
   * Returns {total, used, available} bytes of the primary external storage volume; if any step
   * throws, all three are 0.
   */
  public static long[] getExternalStorageStats() {
    long _totalInternalSize;
    long _avalInternalSize;

    try {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      // blockSize and the block counts are held as long, so the products below are computed in
      // long; e.g. 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes.
      long blockSize = stat.getBlockSize();
      long totalBlocks = stat.getBlockCount();
      long avaliableBlocks = stat.getAvailableBlocks();
      _totalInternalSize = totalBlocks * blockSize;
      _avalInternalSize = avaliableBlocks * blockSize;


    } catch (Exception e) {
      _totalInternalSize = 0;
      _avalInternalSize = 0;
    }
    long[] statsArray = new long[3];
    statsArray[0] = _totalInternalSize;
    // Used space is derived rather than queried: 32 GB total with 10 GB available gives 22 GB
    // used.
    statsArray[1] = _totalInternalSize - _avalInternalSize;
    statsArray[2] = _avalInternalSize;
    return statsArray;
  }


  /**
   * 将毫秒数格式化为日期。
   * @param millis 毫秒数。
   * @return 格式为yyyy-MM-dd的日期型字符串
   */
  public static String formatDate(long millis) {
    // A new formatter is built on each call in the default locale and time zone, so no
    // SimpleDateFormat instance is shared between threads.
    SimpleDateFormat sdr = new SimpleDateFormat(
        "yyyy-MM-dd");
    return sdr.format(new Date(millis));
  }

  /**
   * 将毫秒数格式化为时间。
   * @param millis 毫秒数。
   * @return 格式为hh:mm的时间型字符串
   */
  public static String formatTime(long millis) {
    // hh is the 12-hour field and the pattern has no AM/PM marker, so 13:05 and 01:05 both print
    // "01:05".
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
    return sdf.format(new Date(millis));
  }

  /**
   * Picks the largest unit the size reaches and prints one decimal via formatOneDecimal; e.g.
   * 1,572,864 bytes ≥ 1,048,576, so 1,572,864 / 1,048,576 = 1.5 gives "1.5MB", while 500 falls
   * through to "500B".
   */
  public static String formatFileSize(long size) {
    StringBuffer sb = new StringBuffer();
    // 1024 * 1024 * 1024 = 1,073,741,824 still fits in an int, so this comparison does not
    // overflow.
    if(size >= 1024 * 1024 * 1024) { //GB
      sb.append(formatOneDecimal(size / (1024.0 * 1024 * 1024))).append("GB");
    } else if(size >= 1024 * 1024) {  //MB
      sb.append(formatOneDecimal(size / (1024 * 1024.0))).append("MB");
    } else if(size >= 1048) { //KB
      sb.append(formatOneDecimal(size / 1024.0)).append("KB");
    } else { // B
      sb.append(size).append("B");
    }

    return sb.toString();
  }

  /**
   * 将大小格式化为字符串数组。第一项为格式化后的大小值
   * ，如：&quot;2&quot;,&quot;3.1&quot;。第二项为单位
   * 如：&quot;GB&quot;,&quot;MB&quot;。
   * @param size 要格式化的大小。
   * @return 包含两项的字符数组。
   */
  public static String[] splitFileSize(long size) {
    // Uses the same thresholds and rounding as formatFileSize, but returns value and unit
    // separately so callers can style them apart.
    String[] parts = new String[2];
    if(size >= 1024 * 1024 * 1024) {
      parts[0] = String.valueOf(formatOneDecimal(size / (1024.0
          * 1024 * 1024)));
      parts[1] = "GB";
    } else if(size >= 1024 * 1024) {
      parts[0] = String.valueOf(formatOneDecimal(size / (1024 * 1024.0)));
      parts[1] = "MB";
    } else if(size >= 1048) {
      parts[0] = String.valueOf(formatOneDecimal(size / 1024.0));
      parts[1] = "KB";
    } else {
      parts[0] = String.valueOf(size);
      parts[1] = "B";
    }

    return parts;
  }


  private static String formatOneDecimal(double size) {
    String ret = "unknown";
    try {
      // ROUND_HALF_DOWN applies to the exact binary value of the double: 1.25 is exact and a tie,
      // so it gives "1.2", while 1.26 gives "1.3". NaN or infinite input makes the BigDecimal
      // constructor throw, which leaves "unknown".
      BigDecimal bd = new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_DOWN);
      ret = bd == null ? ret : bd.toString();
    } catch (Exception ex) {
    }
    return ret;
  }

  /**
   * 此方法用于设置textView的字符高亮
   * @param textView  显示的文本view
   * @param scaleSize 高亮字符放大的系数
   * @param keyWord  文本中需要放大的字符
   * @param content   文本内容
   * @param resId   高亮颜色的资源id
   */
  public static void setHighlightText(Context context,TextView textView,float scaleSize ,
                                      String keyWord,String content,int resId){
    // Returns early for a null view or context or empty content; when keyWord is not found further
    // down, the TextView keeps whatever text it had.
    if(textView==null || context ==null || TextUtils.isEmpty(content))
      return;

    SpannableString spannableString = new SpannableString(content);
    // Only the first occurrence of keyWord is styled.
    int start = content.indexOf(keyWord);
    if(start != -1) {
      // The size span is added only for a positive factor, while the colour span below is always
      // added.
      if (!TextUtils.isEmpty(spannableString) && scaleSize > 0) {
        spannableString.setSpan(new RelativeSizeSpan(scaleSize), start, start + keyWord.length(), 0);
      }

      // The builder copies the text with its spans, then the colour covers the same range; e.g.
      // content "Freed 120MB" with keyWord "120MB" gives start 6 and end 11.
      SpannableStringBuilder style = new SpannableStringBuilder(spannableString);
      style.setSpan(new ForegroundColorSpan(context.getResources().getColor(resId)), start,
          start + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      textView.setText(style);
    }

  }
  public static Bitmap drawableToBitmap(Drawable drawable) {

     Bitmap bitmap = null;
     try {
       // Only a BitmapDrawable yields a bitmap. Any other type, or null, makes the cast or call
       // throw, and null is returned.
       bitmap = ((BitmapDrawable)drawable).getBitmap();
     }catch(Exception e){
     }
      return bitmap;
  }

  /**
   * Returns null when the context is null, the package is not installed, or loading the icon fails
   * or runs out of memory.
   */
  public static Drawable getAppIcon(Context context, String pkgName){
    if( context == null ) {
      return null;
    }
    Drawable icon = null;
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo pi = pm.getPackageInfo(pkgName, 0);
      icon = pi.applicationInfo.loadIcon(pm);
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {

    }
    return icon;
  }

  /**
   * Stores the current wall-clock time in milliseconds under the caller's key in the BC file,
   * synchronously.
   */
  public static void saveCurrentTimeForKey(Context context, String key) {
    long now = System.currentTimeMillis();
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    Editor edt = sp.edit();
    edt.putLong(key, now);
    edt.commit();
  }

  /**
   * Builds a mailto intent with source as the subject and a body footer holding ClientInfoUtils
   * output between dashed lines, then opens a chooser titled with the contact-us string. Any
   * exception while launching is logged and swallowed.
   */
  public static void sendFeedbackEmail(Activity context,String source){

    String[] email = {"support@mail.example"};
    try{
      Intent send = new Intent(Intent.ACTION_SENDTO);
      String uriText =
          "mailto:" + Uri.encode(email[0]);
      Uri uri = Uri.parse(uriText);
      send.setData(uri);
      send.putExtra(Intent.EXTRA_SUBJECT, source);
      send.putExtra(Intent.EXTRA_TEXT, "\n\n\n--------------------------" +
          "\nC:"+ ClientInfoUtils.getClientInfo(context) +"\n" + "--------------------------");
      context.startActivity(Intent.createChooser(send,
          context.getString(R.string.about_contact_us_text)));
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Broadcasts the launcher install-shortcut action for a shortcut that opens
   * BoostShortCutActivity, then sets "is_created_clean_shortcut". The flag is written right after
   * sending, whether or not a launcher acts on the broadcast.
   */
  public static void createCleanShortcut(Context context){
    Intent shortcutIntent = new Intent();

    shortcutIntent.setClass(context, BoostShortCutActivity.class);
    shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);

    Intent i = new Intent();
    i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

    i.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    i.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.boost));
    // A false "duplicate" extra asks launchers that honour it not to add a second copy.
    i.putExtra("duplicate", false);
    i.putExtra("name", context.getString(R.string.app_name));
    i.putExtra(
        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
        Intent.ShortcutIconResource.fromContext(context, R.drawable.shortcut_icon));

    context.sendBroadcast(i);
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    sp.edit().putBoolean("is_created_clean_shortcut", true).commit();
  }

  public static String getAppVersionName(Context context) {
    // Returns an empty string when the package lookup fails; getAppVersionCode below returns 0 in
    // the same case.
    String versionName = "";
    try {
      versionName = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionName;
  }

  public static int getAppVersionCode(Context context) {
    int versionCode = 0;
    try {
      versionCode = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  public static void installApk(Context context, File file){
    try {
      Intent installInte = new Intent(Intent.ACTION_VIEW);

      // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; any exception while
      // launching is only logged.
      installInte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      installInte.setDataAndType(Uri.fromFile(file),
          "application/vnd.android.package-archive");
      context.startActivity(installInte);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void startBoostResultPage(Activity activity, long totalBoosted, String pageFrom, boolean isDirectFinish) {
    // Delegates with isFromNotification false.
    startBoostResultPageWithFlags(activity, totalBoosted, pageFrom, isDirectFinish, false);

  }

  public static void startBoostResultPageWithFlags(Activity activity, long totalBoosted, String pageFrom, boolean isDirectFinish, boolean isFromNotification) {
    // A null activity does nothing. The receiving screen has to read the extras under these exact
    // keys.
    if (activity != null) {
      Intent intent = new Intent();
      intent.setClass(activity, BoostFinishActivity.class);
      intent.putExtra("TOTAL_BOOSTED_MEMORY", totalBoosted);
      intent.putExtra("PAGE_FROM", pageFrom);
      intent.putExtra("IS_DIRECT_FINISH", isDirectFinish);
      intent.putExtra("IS_FROM_NOTIFICATION", isFromNotification);
      activity.startActivity(intent);
    }
  }

  public static boolean isNotifyEnabled(Context context) {
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
      // Notifications count as off when the key was never written.
      return sp.getBoolean("notify_toggle", false);
    } else {
      return false;
    }
  }

  public static boolean isFirstStart(Context context) {
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    // Defaults to true, so a fresh install reports a first start until setFirstStart(false) is
    // stored.
    return sp.getBoolean("is_first_start", true);
  }

  public static void setFirstStart(Context context, boolean isFirstStart) {
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    sp.edit().putBoolean("is_first_start", isFirstStart).commit();
  }

  /**
   * The guide (SheepGd) is skipped once "SP_FIRST_TIME_INSTALL_LAUNCHER" is true, so a disabled
   * guide is stored under that key.
   */
  public static void setGuideEnabled(Context context, boolean enabled) {
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    // The value is stored inverted: enabled true writes false.
    sp.edit().putBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", !enabled).commit();
  }

  /**
   * The app lock's switch, turned on by the main screen of the other version (activity/MainActivity)
   * while the app's accessibility service is off.
   */
  public static void setLockSwitch(Context context, boolean on) {
    SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
    sp.edit().putBoolean("app_lock_switch", on).commit();
  }

  public static void hideKeyboard(Activity activity){
    if( activity == null ){
      return;
    }
    InputMethodManager imm = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    try {
      // getCurrentFocus returns null when nothing has focus; the resulting NullPointerException is
      // caught, so the call then does nothing.
      imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus()
          .getWindowToken(), 0);
    }catch( NullPointerException ex ){

    }
  }

  public static  int getCpuTempUnit(Context context) {
    if( context != null ) {
      // The unit lives in the default preferences rather than the BC file, and reads as 0 when
      // unset or when the context is null.
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      return sp.getInt("cpu_temp_unit", 0);
    } else {
      return 0;
    }
  }

  public static void setCpuTempUnit(Context context, int unit) {
    if( context != null ) {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      sp.edit().putInt("cpu_temp_unit",unit).commit();
    }
  }

  /**
   * 摄氏度转换为华氏度
   */
  public static float celsiusToFahrenheit(float temp) {
    // E.g. 37 °C gives 9 × 37 / 5 + 32 = 66.6 + 32 = 98.6 °F.
    return 9.0f * temp / 5.0f + 32;
  }

  public static boolean isSameDay(long dateTime1, long dateTime2) {
    boolean result = false;
    try {
      // Compares calendar dates in the default time zone as yyyyMMdd strings, so 23:59 and 00:01
      // of the next day differ although only two minutes apart.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      if (sdf.format(dateTime1).equals(sdf.format(dateTime2))) {
        result = true;
      }
    } catch (Exception ex) {
    }
    return result;
  }

  public static boolean isScreenOn(Context context) {
    // From API 20, the screen counts as on if any display is in a state other than STATE_OFF.
    // Older devices ask PowerManager instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
      for (Display display : dm.getDisplays()) {
        if (display.getState() != Display.STATE_OFF) {
          return true;
        }
      }
      return false;
    } else {
      return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }
  }

  public static float getBatteryLevelPercent(Context context) {
    // Uses the application context for the sticky battery query, so the caller's context type does
    // not matter.
    Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new
        IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    float batteryPercent;
    // A missing level or scale falls back to 50%. Otherwise, e.g., level 3 on scale 4 gives 0.75 ×
    // 100 = 75.0.
    if (level == -1 || scale == -1) {
      batteryPercent = 50f;
    } else {
      batteryPercent = ((float)level / scale) * 100.0f;
    }
    return batteryPercent;
  }

  /**获取上次CPU降温时间
   *
   * @param context 上下文環境
   */
  public static long getLastCpuCoolerTime(Context context) {
    SharedPreferences sp = context.getSharedPreferences(
        BC, Context.MODE_PRIVATE);
    // Returns 0 when no cooling time has been stored.
    return sp.getLong("last_cpu_cooler_time", 0);
  }

  /**
   * 设置是否显示垃圾提醒
   * @param context 上下文環境
   * @param canShow 是否显示
   */
  public static void setCanShowJunkReminder(Context context, boolean canShow) {
    if( context != null ) {
      SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
      sp.edit().putBoolean("can_show_junk_reminder", canShow).commit();
    }
  }

  /**
   * 是否可以进行垃圾提醒
   * @param context 上下文環境
   */
  public static boolean canShowJunkReminder(Context context) {
    // If more than 24 × 60 × 60 × 1000 = 86,400,000 ms have passed since
    // "last_junk_file_reminder_time", the flag is re-enabled and true is returned. Otherwise the
    // stored flag decides, defaulting to true.
    if( context == null ) {
      return false;
    }

    long lastTime = 0;
    if( context != null ) {
      SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
      lastTime = sp.getLong("last_junk_file_reminder_time", 0);
    }
    //距离上次提醒已经超过一天，可以提醒
    if (System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000) {
      // Resetting the flag here means a suppression made with setCanShowJunkReminder(false) lapses
      // once a day has passed since the stored reminder time.
      BoosterUtils.setCanShowJunkReminder(context, true);
      return true;
    }

    boolean canShow = true;
    if( context != null ) {
      SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
      canShow = sp.getBoolean("can_show_junk_reminder", true);
    }

    return canShow;
  }

  public static Locale getSavedLocale(Context context) {
    if (context != null) {
      try {
        SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);

        // A locale is returned only when a language other than "DEFAULT" was saved. The country
        // defaults to empty, and null means the system locale should be followed.
        String language = sp.getString("language_locale", "DEFAULT");
        if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("DEFAULT")) {
          String country = sp.getString("language_country", "");
          return new Locale(language, country);
        }

      } catch (Exception ex) {
        return null;
      }
    }
    return null;
  }

  public static Locale getCurrentLocale(Context context) {
    Locale locale;
    if (context == null) {
      locale = Locale.getDefault();
    } else {
      try {
        // Falls back to Locale.getDefault when there is no context or reading the resource
        // configuration throws.
        locale = context.getResources().getConfiguration().locale;
      } catch (Exception ex) {
        locale = Locale.getDefault();
      }
    }
    return locale;
  }

  /**
   * 保存扫描得到垃圾文件的总大小
   */
  public static void saveScannedSizes(Context context, long junkSize,
                                      long sysCacheSize, long processCacheSize, long thumbnailSize) {
    // All four sizes go into one editor and one commit, so they are written together.
    context.getSharedPreferences(BC, Context.MODE_PRIVATE).edit()
        .putLong("scanned_junk_size", junkSize)
        .putLong("scanned_sys_cache_size", sysCacheSize)
        .putLong("scanned_process_cache_size", processCacheSize)
        .putLong("scanned_thumbnail_size", thumbnailSize)
        .commit();
  }

  public static void scanMediaFile(String path, Context context) {
    try {
      // From KitKat, the media scanner is asked to index the single path with a no-op callback.
      // Earlier versions broadcast ACTION_MEDIA_MOUNTED for the file URI. All exceptions are
      // ignored.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
            new MediaScannerConnection.OnScanCompletedListener() {
              @Override
              public void onScanCompleted(String path, Uri uri) {
              }
            });
      } else {
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, contentUri));
      }
    } catch (Exception e) {
    }
  }

  /**
   * 判断是是否展示清理结果页广告
   */
  public static boolean shouldShowAd(Context context) {
    // Without a network, no ad is shown and AdCenter is not consulted. Otherwise the clean-result
    // settings must exist and be enabled.
    if (ConnectivityUtils.isNetworkUnavailable(context)) {
      return false;
    }

    AdCenter adCenter = AdCenter.getInstance(context);
    CleanResultAdSettings cleanResultAdParamsSetting = adCenter.getSettings(CleanResultAdSettings.class);
    if (cleanResultAdParamsSetting != null && adCenter.isAdEnabled(cleanResultAdParamsSetting, null)) {
      return true;
    }
    return false;
  }

  public static long getCleanCompleteLastTime(Context context) {
    if( context != null ) {
      SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
      return sp.getLong("clean_complete_last_time", 0);
    } else {
      return 0;
    }
  }

  public static boolean isAppLockPatternSet(Context context) {
    // True when the lock-pattern library has a stored pattern.
    return haibison.android.lockpattern.util.AlpSettings.Security.getPattern(context) != null;
  }

  public static boolean isAppLockHideTrack(Context context) {
    if (context != null) {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

      return sp.getBoolean("app_lock_hide_track", false);
    }
    
    return false;
  }

  public static long getAppLockDelayTime(Context context) {
    if( context != null ) {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      // -1 is the default, which formatLockDelay shows as "until screen off".
      return sp.getLong("app_lock_delay_time", -1);
    }
      return -1;
  }


  public static String formatLockDelay(Context context, long lockDelay) {
    String desc = "";
    if( context == null ) {
      return desc;
    }

    // lockDelay is in seconds: 45 gives "45s", and 150 gives 150 / 60 = 2, "2min", because integer
    // division drops the extra 30 s. Negative values other than -1 give an empty string.
    if (lockDelay == -1) {
      desc = context.getString(R.string.until_screen_off);
    } else if (lockDelay == 0) {
      desc = context.getString(R.string.never);
    } else if (lockDelay > 0 && lockDelay < 60) {
      desc = lockDelay + "s";
    } else if (lockDelay >= 60) {
      desc = (lockDelay / 60) + "min";
    }

    return desc;
  }

  public static void vibrateView(final View view){
    if(view == null){
      return;
    }

    // Posts six haptic pulses at 50, 100 … 300 ms, with flags that bypass both the view's and the
    // global haptic settings. new Handler() binds to the calling thread's Looper, so this needs a
    // thread that has one, such as the main thread.
    for(int i = 0;i < 6;i ++){
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING|HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
      }, (i + 1) * 50);
    }
  }

  public static Bitmap getAppIconBitmap(Context context, String pkgName){
    Drawable drawable = getAppIcon(context, pkgName);
    // Null when the icon cannot be loaded or is not a BitmapDrawable.
    return drawable != null ? drawableToBitmap(drawable) : null;
  }

  public static boolean canShowNotificationAd(Context context) {
    // Below API 18, notification ads are never shown.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return false;
    }

    // 通知聚合条件已满足时不展示广告
    boolean isFromNotifyAggregationEnough = NotificationAggregator.isEnabled(context) &&
        NotificationAggregator.hasEnoughNotifications(context);
    if (isFromNotifyAggregationEnough) {
      return false;
    }

    // Otherwise AdCenter decides from the notification boost/clean settings; unlike shouldShowAd,
    // there is no network check here.
    AdCenter adCenter = AdCenter.getInstance(context);
    NotificationBoostCleanAdSettings notBoostCleanAdSettings = adCenter.getSettings(NotificationBoostCleanAdSettings.class);
    return adCenter.isAdEnabled(notBoostCleanAdSettings, null);
  }
}
