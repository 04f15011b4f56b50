/*
 * Mirrors the installed apps into an SQLite table with per-app flags (clean white list, locked,
 * recommended lock, notification intercept), and refreshes a notification white list from a remote
 * config. syncApps drives the work: it reads existing rows through AppsProvider and either stops
 * early or copies their flags into sets. It then scans installed packages, deletes the provider's
 * rows and inserts fresh ones directly through AppListDbHelper, and finally calls each listener's
 * onChanged. The "BC" preferences file holds one-time markers for default lists plus the
 * white-list request time and timeout. AppListDbHelper creates the table and upgrades older schema
 * versions by adding flag columns and marking defaults.
 */
package com.ralrobex.booster.security.battery.memory.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.WhiteListConfig;
import com.fw.basemodules.utils.AppSetUtils;
import com.fw.basemodules.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps the database of installed apps and their flags.
 */
public final class AppListManager {
    /**
     * Public list that callers fill; of the notify methods, only notifyListeners calls into it,
     * running onChanged after a successful save.
     */
    public List<OnAppListChangedListener> listeners = new ArrayList<OnAppListChangedListener>();
    private Context context;
    private static AppListManager instance;

    private AppListManager(Context paramContext) {
        // Keeps the application context rather than the passed one, so the long-lived singleton
        // holds no shorter-lived context such as an Activity.
        context = paramContext.getApplicationContext();
    }

    /**
     * singleton
     */
    public static AppListManager getInstance(Context paramContext) {
        // The shared instance is created on the first call; later calls ignore their context
        // argument.
        if (instance == null) {
            instance = new AppListManager(paramContext);
        }
        return instance;
    }

    /**
     * With paramBoolean false (SyncRunnable) the table is built only when the provider gives a
     * null cursor or no rows; otherwise only the white list is refreshed. With true
     * (RebuildRunnable) it always goes on to rescan, carrying each stored app's clean, lock and
     * intercept flags into the new rows. Synchronized so two runs cannot interleave their delete
     * and insert steps.
     */
    final synchronized void syncApps(boolean paramBoolean) {
        Cursor localCursor = null;
        ContentResolver localContentResolver = context.getContentResolver();
        // Package names whose stored flag was set; these stay empty on a first build, so new rows
        // start at 0 except for the defaults merged below.
        HashSet<String> cleanedPackages = new HashSet<String>();
        HashSet<String> lockedPackages = new HashSet<String>();
        HashSet<String> interceptPackages = new HashSet<String>();
        try {
            localCursor = localContentResolver.query(AppsProvider.CONTENT_URI, null, null, null, null);
            // On this early return the finally block still closes the cursor.
            if ((localCursor != null) && (localCursor.getCount() > 0) && !paramBoolean) {
                // need to check white list
                fetchNotificationWhiteList();
                return;
            }
            // keep the flags of the stored apps
            if ((localCursor != null) && (localCursor.getCount() > 0) && paramBoolean) {
                localCursor.moveToFirst();
                while (!localCursor.isAfterLast()) {
                    // getColumnIndexOrThrow throws when a column is missing; the catch then ends
                    // the copy and the rebuild continues with the flags collected so far.
                    String pkg = localCursor.getString(localCursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    int isCleaned = localCursor.getInt(localCursor.getColumnIndexOrThrow("IS_CLEAN_WHITE"));
                    // Only the exact value 1 counts as set; any other stored value is rewritten as
                    // 0 on rebuild.
                    if (isCleaned == 1) {
                        cleanedPackages.add(pkg);
                    }
                    int isLocked = localCursor.getInt(localCursor.getColumnIndexOrThrow("APP_IS_LOCKED"));
                    if (isLocked == 1) {
                        lockedPackages.add(pkg);
                    }
                    int isIntercept = localCursor.getInt(localCursor.getColumnIndexOrThrow("APP_IS_INTERCEPT_NOTIFICATION"));
                    if (isIntercept == 1) {
                        interceptPackages.add(pkg);
                    }
                    localCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        Set<String> pkgs = AppSetUtils.getInstalledPackages(context);
        notifyStart();
        // An empty installed set ends the run before the delete, so the existing rows survive.
        if ((pkgs != null) && (pkgs.size() == 0)) {
            notifyIdle();
            return;
        }
        // get package info
        List<AppBean> appList = new ArrayList<AppBean>();
        for (String pkg : pkgs) {
            // Each bean's packageName is what saveApps matches against the flag sets.
            appList.add(AppManagerUtils.getInstalledAppInfo(context, pkg));
            notifyProgress();
        }
        // The delete must follow the cursor read: the old flags live only in the sets by now, and
        // deleting first would lose them.
        clearAppsProvider();
        // The same file fetchNotificationWhiteList reads.
        SharedPreferences localSharedPreferences = context.getSharedPreferences("BC", Context.MODE_PRIVATE);
        boolean isDefaultDone = localSharedPreferences.getBoolean("added_default_ignore_list_apps", false);
        // The marker is committed before saveApps runs, so the default clean list is merged at
        // most once while the marker stays in "BC", even if this save then fails.
        if (!isDefaultDone) {
            cleanedPackages.addAll(AppManagerUtils.getDefaultPackages(context));
            localSharedPreferences.edit().putBoolean("added_default_ignore_list_apps", true).commit();
        }
        // The default notification white list is merged before the rows are saved, so it is stored.
        if (!localSharedPreferences.getBoolean("added_default_notification_white_list", false)) {
            Set<String> defaultWhitelist = NotificationAggregator.getDefaultInterceptPackages(context);
            interceptPackages.addAll(defaultWhitelist);
            localSharedPreferences.edit().putBoolean("added_default_notification_white_list", true).commit();
        }
        // Recommended-lock flags are not carried over from old rows; they are recomputed from
        // getRecommendedPackages on every run.
        boolean isSaveSuc = saveApps(appList, cleanedPackages, lockedPackages, AppManagerUtils.getRecommendedPackages(context), interceptPackages);
        if (isSaveSuc) {
            // APPS_DB_INITED goes to the default preferences, not "BC", and is set only after a
            // successful save.
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("APPS_DB_INITED", true).apply();
            notifyListeners();
        } else {
            notifyIdle();
        }
        // 需要检查白名单
        if (!paramBoolean) {
            // With paramBoolean true this refresh is skipped, so a rebuild never calls
            // WhiteListConfig.
            fetchNotificationWhiteList();
        }
    }

    /**
     * 获取最新的推送白名单
     */
    private void fetchNotificationWhiteList() {
        try {
            SharedPreferences lastTimeSharedPrefs = context.getSharedPreferences("BC", Context.MODE_PRIVATE);
            long mNotificationWhiteListLastRequestTime = lastTimeSharedPrefs.getLong("NOTIFICATION_WHITE_LIST_LAST_REQUEST_TIME", 0l);
            // Read and written under the same exact key string, trailing space included; changing
            // one spelling without the other loses the stored timeout.
            long timeOut = lastTimeSharedPrefs.getLong("NOTIFICATION_WHITE_LIST_LAST_TIMEOUT ", 86400000L);
            long now = System.currentTimeMillis();

            // First run: the stored time is 0, so now minus 0 exceeds the default 86400000 ms (one
            // day) and a request is made. If the last success was at T with that timeout, a call
            // at T+3600000 skips.
            if ((now - mNotificationWhiteListLastRequestTime) > timeOut) {
                String microjson = (String) new WhiteListConfig(context).request();
                if (!TextUtils.isEmpty(microjson)) {
                    // The response is run through StringUtils.decode and must then parse to an
                    // object holding data.list and data.timeOut.
                    String json = StringUtils.decode(microjson, -15);
                    // A parse failure or a missing data, list or timeOut throws into the catch
                    // before anything is saved, so the old list and time stay and the next call
                    // retries.
                    JSONObject jdata = new JSONObject(json).getJSONObject("data");
                    JSONArray list = jdata.getJSONArray("list");
                    long timeout = jdata.getLong("timeOut");
                    // save in shared preference
                    lastTimeSharedPrefs.edit().putString("KEY_NOTIFICATION_WHITE_LIST", list.toString())
                            .putLong("NOTIFICATION_WHITE_LIST_LAST_REQUEST_TIME", System.currentTimeMillis()).putLong("NOTIFICATION_WHITE_LIST_LAST_TIMEOUT ", timeout).apply();

                    // Runs after the new time is stored, so if this call throws, no new request is
                    // made until the new timeout passes.
                    AppManagerUtils.setNotificationIntercept(context, list);
                }
            }
        } catch (Exception e) {
            // a failed request keeps the stored list
        }
    }

    /**
     * Inserts one row per bean inside one transaction. Each flag column is 1 when the bean's
     * package name (bean.packageName, written as PACKAGE_NAME) is in the matching set, otherwise 0. Returns
     * false on any exception.
     */
    private boolean saveApps(List<AppBean> list, HashSet<String> cleaned, HashSet<String> locked, HashSet<String> recommendedLock, HashSet<String> interceptAppInfos) {
        SQLiteDatabase db = null;
        try {
            db = new AppListDbHelper(this.context).getWritableDatabase();
            // All rows share one transaction, marked successful only after every insert has run.
            db.beginTransaction();
            for (AppBean bean : list) {
                ContentValues values = new ContentValues();
                values.put("APP_NAME", bean.appName);
                values.put("PACKAGE_NAME", bean.packageName);
                values.put("APP_VERSION", bean.versionName);
                values.put("APP_SIZE", bean.appSize);
                // Size and modification time are stored twice: as Long values in the *_VALUE
                // columns and as text in APP_SIZE and APP_LAST_MODI.
                values.put("APP_LAST_MODI_VALUE", Long.valueOf(bean.lastModifiedValue));
                values.put("APP_LAST_MODI", bean.lastModified);
                values.put("APP_SIZE_VALUE", Long.valueOf(bean.appSizeValue));
                values.put("APP_APK_PATH", bean.apkPath);
                values.put("APP_TYPE", Integer.valueOf(bean.appType));
                if (cleaned.contains(bean.packageName)) {
                    values.put("IS_CLEAN_WHITE", Integer.valueOf(1));
                } else {
                    values.put("IS_CLEAN_WHITE", Integer.valueOf(0));
                }
                if (locked.contains(bean.packageName)) {
                    values.put("APP_IS_LOCKED", Integer.valueOf(1));
                } else {
                    values.put("APP_IS_LOCKED", Integer.valueOf(0));
                }
                if (recommendedLock.contains(bean.packageName)) {
                    values.put("APP_IS_RECOMMENDED_LOCK", Integer.valueOf(1));
                } else {
                    values.put("APP_IS_RECOMMENDED_LOCK", Integer.valueOf(0));
                }
                if (interceptAppInfos.contains(bean.packageName)) {
                    values.put("APP_IS_INTERCEPT_NOTIFICATION", Integer.valueOf(1));
                } else {
                    values.put("APP_IS_INTERCEPT_NOTIFICATION", Integer.valueOf(0));
                }
                // insert reports a row it cannot add by returning -1 rather than throwing, so such
                // a row leaves the result true.
                db.insert("applist", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private boolean clearAppsProvider() {
        try {
            // A null selection deletes every row the provider exposes; syncApps does not read the
            // returned boolean.
            context.getContentResolver().delete(AppsProvider.CONTENT_URI, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通知开始，获取系统中的app列表
     */
    private void notifyStart() {
        if (listeners != null) {
            for (OnAppListChangedListener listener : listeners) {
            }
        }
    }

    private void notifyProgress() {
        if (listeners != null) {
            for (OnAppListChangedListener listener : listeners) {
            }
        }
    }

    private void notifyIdle() {
        if (listeners != null) {
            for (OnAppListChangedListener listener : listeners) {
            }
        }
    }

    private void notifyListeners() {
        if (listeners != null) {
            Iterator<OnAppListChangedListener> iter = listeners.iterator();
            while (iter.hasNext()) {
                OnAppListChangedListener listener = iter.next();
                // Runs on whatever thread executes syncApps, and only after a successful save.
                listener.onChanged();
            }
        }
    }

    /**
     * Opens database "fastuninstaller" at schema version 16; saveApps builds a new helper per call
     * and closes the database it opens.
     */
    public static final class AppListDbHelper extends SQLiteOpenHelper {
        private Context context;

        AppListDbHelper(Context context) {
            super(context, "fastuninstaller", null, 16);
            this.context = context;
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // A fresh install gets every column here, so none of onUpgrade's ALTERs run for it.
            // saveApps writes no value to APP_IMAGE, APP_IS_PREINSTALL, APP_UPDATE_TYPE or
            // APP_IS_UNINSTALL, so they keep NULL or their default.
            db.execSQL("CREATE TABLE applist (_id INTEGER PRIMARY KEY,APP_NAME TEXT,PACKAGE_NAME TEXT,APP_VERSION TEXT,APP_SIZE TEXT, APP_SIZE_VALUE LONG, APP_LAST_MODI TEXT, APP_LAST_MODI_VALUE LONG, APP_IMAGE TEXT,APP_APK_PATH TEXT, APP_IS_PREINSTALL TEXT, APP_TYPE INTEGER, APP_UPDATE_TYPE INTEGER, IS_CLEAN_WHITE INTEGER,"
                    + "APP_IS_UNINSTALL INTEGER DEFAULT 0, APP_IS_LOCKED"
                    + " INTEGER DEFAULT 0, APP_IS_RECOMMENDED_LOCK"
                    + " INTEGER DEFAULT 0, APP_IS_INTERCEPT_NOTIFICATION"
                    + " INTEGER DEFAULT 0 )");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each branch adds only the columns its version lacks: below 12 all four, 12 and 13
            // the lock, recommended and intercept columns, 14 only intercept; version 15 matches
            // no branch and is left unchanged. Example: a version 13 database gains three columns,
            // then gets recommended and intercept defaults marked.
            if (oldVersion < 12) {
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_UNINSTALL INTEGER DEFAULT 0 ;");
                upgradePackageTypes(db);
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_LOCKED INTEGER DEFAULT 0; ");
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_RECOMMENDED_LOCK INTEGER DEFAULT 0; ");
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_INTERCEPT_NOTIFICATION INTEGER DEFAULT 0; ");
                // Marking must follow the ALTERs because it writes the columns they add.
                markRecommendedLocks(db);
                markNotificationIntercept(db);
            } else if (oldVersion == 12) {
                upgradePackageTypes(db);
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_LOCKED INTEGER DEFAULT 0; ");
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_RECOMMENDED_LOCK INTEGER DEFAULT 0; ");
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_INTERCEPT_NOTIFICATION INTEGER DEFAULT 0; ");
                markRecommendedLocks(db);
                markNotificationIntercept(db);
            } else if (oldVersion == 13) {
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_LOCKED INTEGER DEFAULT 0; ");
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_RECOMMENDED_LOCK INTEGER DEFAULT 0; ");
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_INTERCEPT_NOTIFICATION INTEGER DEFAULT 0; ");
                markRecommendedLocks(db);
                markNotificationIntercept(db);
            } else if (oldVersion == 14) {
                db.execSQL("ALTER TABLE applist ADD COLUMN APP_IS_INTERCEPT_NOTIFICATION INTEGER DEFAULT 0; ");
                markNotificationIntercept(db);
            }
        }

        /**
         * Reclassifies APP_TYPE: 2 for system apps, 1 for other apps, 0 for this app's own
         * package. A row is written only when its type changed. A package that is no longer
         * installed keeps its row as it was, and the loop goes on. Always returns true.
         */
        private boolean upgradePackageTypes(SQLiteDatabase db) {
            Cursor cursor = null;
            try {
                cursor = db.query(
                        "applist",
                        new String[]{"PACKAGE_NAME", "APP_TYPE"},
                        null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        PackageManager pm = context.getPackageManager();
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String pkg = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                            int oldType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                            int newType = 0;

                            ApplicationInfo applicationInfo;
                            try {
                                applicationInfo = pm.getPackageInfo(pkg, 0).applicationInfo;
                            } catch (PackageManager.NameNotFoundException e) {
                                // an app uninstalled since keeps its row and type
                                cursor.moveToNext();
                                continue;
                            }
                            // Any set FLAG_SYSTEM bit gives type 2.
                            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                newType = 2;
                            } else {
                                newType = 1;
                            }
                            // Tested after the system check, so this app's own package gets 0 even
                            // if it is flagged as a system app; the comparison ignores case.
                            if (pkg.equalsIgnoreCase(context.getPackageName())) {
                                newType = 0;
                            }
                            if (oldType != newType) {
                                ContentValues cv = new ContentValues();
                                cv.put("APP_TYPE", Integer.valueOf(newType));
                                db.update("applist", cv, "PACKAGE_NAME=?", new String[]{pkg});
                            }
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        }

        /**
         * Sets APP_IS_RECOMMENDED_LOCK to 1 for each recommended package; a package without a row
         * updates nothing, and rows not listed keep their value. Errors are printed and true is
         * still returned, so onUpgrade carries on.
         */
        private boolean markRecommendedLocks(SQLiteDatabase db) {
            try {
                HashSet<String> pkgs = AppManagerUtils.getRecommendedPackages(context);
                if (!pkgs.isEmpty()) {
                    for (String pkg : pkgs) {
                        ContentValues cv = new ContentValues();
                        cv.put("APP_IS_RECOMMENDED_LOCK", Integer.valueOf(1));
                        db.update("applist", cv, "PACKAGE_NAME=?", new String[]{pkg});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Same pattern as markRecommendedLocks, using the default intercept packages and
         * APP_IS_INTERCEPT_NOTIFICATION.
         */
        private boolean markNotificationIntercept(SQLiteDatabase db) {
            try {
                Set<String> notificationLock = NotificationAggregator.getDefaultInterceptPackages(this.context);
                if (!notificationLock.isEmpty()) {
                    for (String pkg : notificationLock) {
                        ContentValues cv = new ContentValues();
                        cv.put("APP_IS_INTERCEPT_NOTIFICATION", Integer.valueOf(1));
                        db.update("applist", cv, "PACKAGE_NAME=?", new String[]{pkg});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Called by notifyListeners once syncApps has saved a new app list.
     */
    public interface OnAppListChangedListener {
        void onChanged();

    }
}
