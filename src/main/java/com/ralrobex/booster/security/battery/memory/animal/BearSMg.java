/*
 * Lists installed apps from AppsProvider and lets the user flip one per-app state column, in one
 * of two setups chosen by the PAGE_TARGET extra: an ignore list on IS_CLEAN_WHITE (user apps only)
 * or an apps locker on APP_IS_LOCKED. onCreate fills the per-page fields, then LoadAppsTask runs
 * queryApps in the background, caches each row's state in lockStates and its recommended packages
 * in lockedPackages, and binds the cursor to AppListAdapter under a mode-specific header. The mode
 * field drives the query, header, menu and row widgets; switchMode changes it and reloads. Row
 * taps go through toggleLock, which writes to the provider and the cache, and onPause posts
 * LockSettingsChangedEvent for the locker when anything changed.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.LockService;
import com.ralrobex.booster.security.battery.memory.c.LockSettingsChangedEvent;
import com.ralrobex.booster.security.battery.memory.c.UsageAccessResultEvent;
import com.ralrobex.booster.security.battery.memory.c.PatternSavedEvent;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.util.AdLoadTask;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.ShowCountPrefs;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;
import com.squareup.picasso.Picasso;
import com.facebook.ads.MediaView;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.data.AdData;
import com.fw.basemodules.event.AchievementEvent;
import com.fw.basemodules.utils.OmAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered on the default EventBus from onCreate until onDestroy; the two onEventMainThread
 * methods receive PatternSavedEvent and UsageAccessResultEvent on the main thread and move the
 * locker out of its picker mode.
 */
public class BearSMg extends BaseActivity {
    ListView appListView;
    AppListAdapter appAdapter;

    /**
     * Packages checked in the LOCKED picker. Each load seeds it from rows with
     * APP_IS_RECOMMENDED_LOCK = 1, row and checkbox taps add or remove entries, and switchMode
     * writes every entry as APP_IS_LOCKED = 1. Its size drives the count text and whether the lock
     * button responds.
     */
    private List<String> lockedPackages = new ArrayList<String>();
    /**
     * Package name to whether stateColumn was 1. Each load fills it, and toggleLock updates it
     * after a provider update succeeds. updateLockIcon reads it, so row icons follow this cache
     * rather than the cursor.
     */
    private HashMap<String, Boolean> lockStates = new HashMap<String, Boolean>();
    /**
     * Header added by the latest onPostExecute. onPreExecute removes it before the next load, so
     * headers from earlier loads do not pile up.
     */
    private View headerView;
    private View lockButtonLayout;
    private View lockButton;


    private Toolbar toolbar;
    private MenuItem settingMenuItem;
    private MenuItem addMenuItem;
    private int margin48;

    private View initApkProgressLayout;

    private RelativeLayout apkSearchBoxLayout;
    EditText appSearchEdit;
    ImageView appSearchDelete;
    TextView selectFileEmpty;

    RelativeLayout adRootLayout;
    TextView adTitleText;
    ImageView adImage;
    ImageView adIcon;
    TextView adDescText;
    TextView adActionText;
    LinearLayout adChoiceContainer;
    MediaView adMediaView;


    /**
     * Loader for the ad slot in the ACTIVE header. It is replaced on every load and cancelled in
     * onDestroy.
     */
    AdLoadTask topAdLoader;
    /**
     * Started only for the ignore list, with no callback, and cancelled in onDestroy.
     */
    AdLoadTask ignoreAdLoader;

    private TextView lockAppNumText;

    /**
     * Read from the PAGE_TARGET extra. PAGE_NONE makes onCreate finish at once.
     */
    private int pageTarget; // Which page should show
    private static final int PAGE_NONE = 0;
    private static final int PAGE_IGNORE_LIST = 1;
    private static final int PAGE_APPS_LOCKER = 2;

    /**
     * updateTitle uses titleRes in LOCKED, titleResMode1 in ACTIVE and titleResMode2 in INACTIVE.
     */
    private int titleRes;
    private int titleResMode1;
    private int titleResMode2;
    private int addButtonTextRes;
    /**
     * Provider column this page reads and flips. queryApps filters on it in ACTIVE and INACTIVE,
     * doInBackground caches it and toggleLock writes it.
     */
    private String stateColumn;
    private boolean settingEnabled;
    private boolean lockOnly;
    private boolean userAppsOnly;
    /**
     * True only for the apps locker. onPause then closes the page unless it is still in LOCKED
     * mode.
     */
    private boolean finishOnPause;
    /**
     * Set by toggleLock when a row changed and cleared in onResume, so it covers one visit.
     */
    private boolean dataChanged;
    /**
     * Written by doInBackground and read by onPostExecute to decide whether to retry an empty
     * load.
     */
    private boolean listEmpty;
    /**
     * Counts empty loads in a row. switchMode resets it, and onPostExecute allows up to 5 retries.
     */
    private int retryCount = 0;

    /**
     * unlockedToastRes is shown when a row goes from 0 to 1, lockedToastRes when it goes from 1 to
     * 0. Both are formatted with the app name.
     */
    private int unlockedToastRes;
    private int lockedToastRes;
    /**
     * updateLockIcon shows inactiveIconRes for rows cached as 1 and activeIconRes for all others.
     */
    private int activeIconRes;
    private int inactiveIconRes;

    /**
     * LOCKED is the locker's first-run picker (checkboxes, every app, recommended first). ACTIVE
     * lists rows whose state is 1 and INACTIVE rows whose state is 0. The values are consecutive,
     * so mode + 1 takes ACTIVE to INACTIVE.
     */
    int mode;
    private static final int MODE_LOCKED = 0;
    private static final int MODE_ACTIVE = 1;
    private static final int MODE_INACTIVE = 2;

    /**
     * @param showAuthorityPage true: 先打开授权页面
     */
    public static void start(Context context, boolean showAuthorityPage) {
        // Always targets the apps locker page. The optional isShowAuthorityPage extra makes
        // onCreate also start CarrotUAG with request code 104, which onActivityResult checks.
        Intent intent = new Intent(context, BearSMg.class);
        intent.putExtra("PAGE_TARGET", PAGE_APPS_LOCKER);
        if (showAuthorityPage) {
            intent.putExtra("isShowAuthorityPage", true);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Registered first; the early finish for PAGE_NONE still reaches onDestroy, which
        // unregisters.
        EventBus.getDefault().register(this);

        pageTarget = PAGE_NONE;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0 for a missing key, which equals PAGE_NONE, so an intent without
                // PAGE_TARGET ends the page below.
                pageTarget = bundle.getInt("PAGE_TARGET");
            }

            // Applies only when the target extra is apps_locker (case-insensitive) and
            // from_notification is present. It then clears the notification state through
            // NotificationHelper and records the click with the three trackers.
            if (intent.getStringExtra("target") != null &&
                    intent.getStringExtra("target").equalsIgnoreCase("apps_locker")) {
                String fromNotice = intent.getStringExtra("from_notification");
                if (fromNotice != null) {
                    NotificationHelper.setNotificationState(this, 115, false);
                    EventLogger.logNotificationClick(this, "app_locker_notice", fromNotice);
                    EventBus.getDefault().post(new AchievementEvent("fb_mobile_search"));
                    EventTracker.trackEvent(this, "notification", "click_notice");
                }
            }
        }

        // Returning right after finish skips inflating the layout and starting any load.
        if (pageTarget == PAGE_NONE) {
            Log.e("AppsStatusManager", "Page target not defined");
            finish();
            return;
        } else if (pageTarget == PAGE_IGNORE_LIST) {
            // The ignore list opens directly in ACTIVE, showing apps already on the list. It has
            // no picker step and no settings item.
            mode = MODE_ACTIVE;
            titleRes = R.string.ignore_list;
            titleResMode1 = R.string.ignore_list;
            titleResMode2 = R.string.add_to_ignore_list;
            addButtonTextRes = R.string.add_to_ignore_list;
            settingEnabled = false;
            lockOnly = false;
            userAppsOnly = true;
            finishOnPause = false;
            listEmpty = false;
            stateColumn = "IS_CLEAN_WHITE";

            unlockedToastRes = R.string.ignore_list_added;
            lockedToastRes = R.string.ignore_list_removed;
            inactiveIconRes = R.drawable.ic_close_gray;
            activeIconRes = R.drawable.ic_add_gray;
        } else if (pageTarget == PAGE_APPS_LOCKER) {
            // The locker opens in ACTIVE only when the initialized flag written by switchMode is
            // set and usage access is granted. If the flag is set but access was revoked, it opens
            // in the LOCKED picker again.
            SharedPreferences prefs = getSharedPreferences("BC", MODE_PRIVATE);
            boolean isLockerInited = prefs.getBoolean("apps_locker_initialized", false);
            mode = isLockerInited && UsageAccessHelper.hasUsageAccess(this) ? MODE_ACTIVE : MODE_LOCKED;
            titleRes = R.string.apps_locker;
            titleResMode1 = R.string.apps_locker;
            titleResMode2 = R.string.apps_locker;
            addButtonTextRes = R.string.add;
            settingEnabled = true;
            lockOnly = true;
            userAppsOnly = false;
            finishOnPause = true;
            listEmpty = false;
            stateColumn = "APP_IS_LOCKED";

            unlockedToastRes = R.string.app_locked;
            lockedToastRes = R.string.app_unlocked;
            inactiveIconRes = R.drawable.ic_app_lock;
            activeIconRes = R.drawable.ic_app_unlock;
            // The result of this request comes back to onActivityResult under code 104.
            if (intent != null && intent.getBooleanExtra("isShowAuthorityPage", false)) {
                Intent usageAccessIntent = new Intent(this, CarrotUAG.class);
                startActivityForResult(usageAccessIntent, 104);
            }
        }

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_apps_status_manager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        updateTitle();

        margin48 = getResources().getDimensionPixelSize(R.dimen.margin_48);

        appListView = (ListView) findViewById(R.id.file_manager_lv);
        lockButtonLayout = findViewById(R.id.lock_btn_layout);
        lockButton = findViewById(R.id.lock_btn);
        lockAppNumText = (TextView) findViewById(R.id.lock_app_num);
        initApkProgressLayout = findViewById(R.id.init_apk_progress_layout);
        selectFileEmpty = (TextView) findViewById(R.id.select_file_empty);
        apkSearchBoxLayout = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
        appSearchEdit = (EditText) findViewById(R.id.app_search_edit);
        appSearchDelete = (ImageView) findViewById(R.id.app_search_delete);


        // Each edit re-queries in the current mode with the text as a name filter. A non-empty
        // result replaces the adapter's cursor, and changeCursor closes the old one. An empty or
        // null result is closed here and swaps the list for selectFileEmpty.
        appSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the delete icon's space, so the layout does not
                // shift while typing.
                if (s.length() > 0) {
                    appSearchDelete.setVisibility(View.VISIBLE);
                } else {
                    appSearchDelete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Does nothing until the first load has created appAdapter.
                String inputString = appSearchEdit.getText().toString();
                if (appAdapter != null) {
                    Cursor cursor = queryApps(inputString);
                    if (cursor != null && cursor.getCount() > 0) {
                        appAdapter.changeCursor(cursor);
                        appAdapter.notifyDataSetChanged();
                        selectFileEmpty.setVisibility(View.GONE);
                        appListView.setVisibility(View.VISIBLE);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        selectFileEmpty.setVisibility(View.VISIBLE);
                        appListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Enter runs the same query as afterTextChanged and also hides the keyboard. Returning
        // true consumes the key; other keys fall through.
        appSearchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (BearSMg.this.appSearchEdit != null) {
                        String inputString = appSearchEdit.getText().toString();
                        if (appAdapter != null) {
                            Cursor cursor = queryApps(inputString);
                            if (cursor != null && cursor.getCount() > 0) {
                                appAdapter.changeCursor(cursor);
                                appAdapter.notifyDataSetChanged();
                                selectFileEmpty.setVisibility(View.GONE);
                                appListView.setVisibility(View.VISIBLE);
                            } else {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                selectFileEmpty.setVisibility(View.VISIBLE);
                                appListView.setVisibility(View.GONE);
                            }
                        }
                        BoosterUtils.hideKeyboard(BearSMg.this);
                    }
                    return true;
                }
                return false;
            }
        });

        // Clearing the text fires afterTextChanged, which reloads the unfiltered list for the
        // current mode.
        appSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BearSMg.this.appSearchEdit.setText("");
            }
        });

        // Returning false hides the keyboard without stopping the list's own scrolling and clicks.
        appListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                BoosterUtils.hideKeyboard(BearSMg.this);
                return false;
            }
        });

        // First load for the starting mode. The ignore list also starts its extra ad loader here.
        new LoadAppsTask().execute(new Void[0]);
        if (pageTarget == PAGE_IGNORE_LIST) {
            ignoreAdLoader = new AdLoadTask(this, 38, null, true);
            ignoreAdLoader.execute(new Void[0]);
        }

    }

    private void updateTitle() {
        try {
            switch (mode) {
                case MODE_LOCKED:
                    setTitle(titleRes);
                    break;
                case MODE_ACTIVE:
                    setTitle(titleResMode1);
                    break;
                case MODE_INACTIVE:
                    setTitle(titleResMode2);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides both items, then shows them per mode: nothing in LOCKED, the add item plus settings
     * (when settingEnabled) in ACTIVE, and only settings in INACTIVE. The items are null until
     * onCreateOptionsMenu, which calls this again.
     */
    private void updateMenuItems() {
        if (settingMenuItem != null) {
            settingMenuItem.setVisible(false);
        }
        if (addMenuItem != null) {
            addMenuItem.setVisible(false);
        }
        switch (mode) {
            case MODE_LOCKED:
                break;
            case MODE_ACTIVE:
                if (addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }
                if (settingEnabled && settingMenuItem != null) {
                    settingMenuItem.setVisible(true);
                }
                break;
            case MODE_INACTIVE:
                if (settingEnabled && settingMenuItem != null) {
                    settingMenuItem.setVisible(true);
                }
                break;
        }
    }

    /**
     * Writing happens only on the locker's LOCKED-to-ACTIVE step. Every package in lockedPackages
     * becomes one update setting APP_IS_LOCKED = 1, applied as a single batch, so three checked
     * apps give three operations. The initialized flag is then saved even if the list was empty or
     * the batch threw, so later launches open in ACTIVE. Every call then sets the mode and
     * reloads.
     */
    final void switchMode(int mode) {
        if (pageTarget == PAGE_APPS_LOCKER && this.mode == MODE_LOCKED && mode == MODE_ACTIVE) {
            if (lockedPackages.size() > 0) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // The selection matches by package name, so each operation updates that package's
                // row or rows.
                for (String pn : lockedPackages) {
                    ops.add(ContentProviderOperation.newUpdate(AppsProvider.CONTENT_URI)
                            .withValue("APP_IS_LOCKED", 1)
                            .withSelection("PACKAGE_NAME='" + pn + "'", null)
                            .withYieldAllowed(true).build());
                }
                ContentProviderResult[] results = null;
                try {
                    results = getContentResolver().applyBatch(AppsProvider.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException e) {
                }

                // results is only non-null when applyBatch did not throw, so LockSettingsChangedEvent
                // is posted only after the batch went through.
                if (results != null && results.length > 0) {
                    EventBus.getDefault().post(new LockSettingsChangedEvent());
                }
            }

            // commit writes synchronously, so the flag is stored before the reload below starts.
            SharedPreferences prefs = getSharedPreferences("BC", MODE_PRIVATE);
            prefs.edit().putBoolean("apps_locker_initialized", true).commit();
        }

        // Must be set before the new load, because queryApps, the header and bindView all read
        // mode.
        this.mode = mode;

        // Gives the new mode a fresh budget of five empty-load retries.
        retryCount = 0;
        new LoadAppsTask().execute(new Void[0]);
    }

    /**
     * Builds the selection from rows that are not uninstalled and not this app, then adds the mode
     * filter, the user-apps filter and the name filter. For example, the ignore list in INACTIVE
     * with key "cam" adds IS_CLEAN_WHITE = 0, APP_TYPE = 1 and APP_NAME LIKE '%cam%'. Returns null
     * if the query throws, and every caller checks for null. It runs on the background thread in
     * doInBackground and on the UI thread for searches.
     */
    private Cursor queryApps(String key) {
        String selection = "(APP_IS_UNINSTALL = 0)" +
                " AND (PACKAGE_NAME != '" + getPackageName() + "')";
        // Default order, used in ACTIVE and INACTIVE. LOCKED replaces it so recommended apps come
        // first.
        String order = "APP_NAME COLLATE LOCALIZED ASC";

        switch (mode) {
            case MODE_LOCKED:
                order = "APP_IS_RECOMMENDED_LOCK DESC, APP_NAME ASC";
                break;
            case MODE_ACTIVE:
                selection += " AND (" + stateColumn + " = 1)";
                break;
            case MODE_INACTIVE:
                selection += " AND (" + stateColumn + " = 0)";
                break;
        }

        if (userAppsOnly) {
            selection += " AND (APP_TYPE= 1)";
        }

        // TextUtils.isEmpty is true for both null and "", so the loader's queryApps("") adds no
        // name filter.
        if (!TextUtils.isEmpty(key)) {
            // the search text is typed by the user, so it is quoted safely
            selection += " AND (APP_NAME LIKE " + DatabaseUtils.sqlEscapeString("%" + key + "%") + " )";
        }

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(AppsProvider.CONTENT_URI,
                    null, selection, null, order);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.apps_status_manager_menu, menu);
        // References are kept so updateMenuItems can change visibility after each load.
        settingMenuItem = menu.findItem(R.id.setting);
        addMenuItem = menu.findItem(R.id.action_add);

        updateMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home in INACTIVE returns to ACTIVE instead of closing. The add item is visible only in
        // ACTIVE, so mode + 1 there always means INACTIVE.
        if (id == android.R.id.home) {
            if (this.mode == MODE_INACTIVE) {
                switchMode(MODE_ACTIVE);
                return true;
            }
            finish();
        } else if (id == R.id.setting) {
            startActivity(new Intent(this, CarrotSt.class));
        } else if (id == R.id.action_add) {
            switchMode(this.mode + 1);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so onPause posts LockSettingsChangedEvent only for changes made
        // during this visit.
        dataChanged = false;
        // The tracked screen follows the page: the apps locker or the ignore list.
        if (pageTarget == PAGE_APPS_LOCKER) {
            EventTracker.trackEvent(this, "appslocker", "null");
        } else {
            EventTracker.trackEvent(this, "ignorelist", "null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, for both pages.
        LockService.ensureRunning(this);

        // Only the locker posts. One event per visit covers all toggles made since onResume.
        if (lockOnly && dataChanged) {
            EventBus.getDefault().post(new LockSettingsChangedEvent());
        }

        // In LOCKED the page stays open, so the pattern and usage-access screens it starts return
        // to it and the event handlers can switch it to ACTIVE. In other modes, leaving closes it.
        if (finishOnPause && this.mode != MODE_LOCKED) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 104 is handled, and the result code is ignored: the page closes when usage
        // access is still missing after that screen returns.
        if (requestCode == 104 && !UsageAccessHelper.hasUsageAccess(BearSMg.this)) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in INACTIVE returns to ACTIVE and consumes the key. Otherwise the AdLoader show
        // attempt runs, a successful show is recorded, and the default handling then closes the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mode == MODE_INACTIVE) {
                switchMode(MODE_ACTIVE);
                return true;
            }

            if (new AdLoader(getApplicationContext(), 38).show(null, null, null)) {
                ShowCountPrefs.recordShow(getApplicationContext(), 38);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register at the start of onCreate.
        EventBus.getDefault().unregister(this);
        // Cancelling stops the ad callbacks from reaching views of a destroyed page.
        if (topAdLoader != null) {
            topAdLoader.cancelLoad();
            topAdLoader = null;
        }
        if (ignoreAdLoader != null) {
            ignoreAdLoader.cancelLoad();
            ignoreAdLoader = null;
        }
        if (appAdapter != null) {
            // Closes the list's cursor.
            appAdapter.changeCursor(null);
        }
    }

    /**
     * Flips the state column for one package. The current value comes from lockStates, which is
     * filled during loading; an unknown package (listed by a later search) has the state its mode
     * lists: 1 in ACTIVE, 0 in INACTIVE. The cache,
     * dataChanged and the toast are updated only when the provider reports a changed row. Always
     * returns true. The list is not re-queried, so in ACTIVE or INACTIVE a toggled row stays
     * visible with a new icon until the next reload.
     */
    private boolean toggleLock(String packageName, String appName) {
        // LOCKED rows use checkboxes and lockedPackages, so nothing is written to the provider in
        // that mode.
        switch (mode) {
            case MODE_LOCKED:
                break;
            case MODE_ACTIVE:
            case MODE_INACTIVE:
                Boolean isLocked = lockStates.containsKey(packageName) ? lockStates.get(packageName) : mode == MODE_ACTIVE;
                ContentValues values = new ContentValues();
                // A cached true writes 0; false writes 1. Only the switch to 1 records stats,
                // using appName and packageName joined by an underscore, under applock or
                // ignorelist depending on the page.
                if (isLocked) {
                    values.put(stateColumn, 0);
                } else {
                    values.put(stateColumn, 1);
                    if (pageTarget == PAGE_APPS_LOCKER) {
                        String name = appName+"_"+packageName;
                        if (this != null) {
                            try {
                                StatsTracker.getInstance(this).track("applock", name, null);
                            }catch (Exception e){}
                        }
                    } else if (pageTarget == PAGE_IGNORE_LIST) {
                        String name = appName+"_"+packageName;
                        if (this != null) {
                            try {
                                StatsTracker.getInstance(this).track("ignorelist", name, null);
                            }catch (Exception e){}
                        }
                        EventTracker.trackEvent(this, "ignorelist", "add");
                    }
                }

                // Matches rows by package name. A return of 0 means no row matched, and the cache,
                // flag and toast then stay as they were.
                int updated = getContentResolver().update(
                        AppsProvider.CONTENT_URI, values,
                        "PACKAGE_NAME='" + packageName + "'",
                        null);
                if (updated > 0) {
                    dataChanged = true;
                    lockStates.put(packageName, !isLocked);
                    // The old state picks the toast: for the locker, a row that was 1 shows
                    // app_unlocked and a row that was 0 shows app_locked.
                    Toast.makeText(this, getString(isLocked ? lockedToastRes : unlockedToastRes, appName), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }


    /**
     * Reached after a pattern is saved while the picker is showing. Without usage access it opens
     * CarrotUAG; with it, the page switches to ACTIVE, which also stores the checked apps. Events
     * are ignored outside LOCKED.
     */
    public void onEventMainThread(PatternSavedEvent event) {
        if (this.mode == MODE_LOCKED && event != null) {
            if (!UsageAccessHelper.hasUsageAccess(BearSMg.this)) {
                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
            } else {
                switchMode(MODE_ACTIVE);
            }
        }
    }

    /**
     * Outcome of the usage-access screen while in LOCKED: enabled moves to ACTIVE and saves the
     * picks, otherwise the page closes. Ignored in other modes.
     */
    public void onEventMainThread(UsageAccessResultEvent event) {
        if (this.mode == MODE_LOCKED && event != null) {
            if (event.enabled) {
                switchMode(MODE_ACTIVE);
            } else {
                finish();
            }
        }
    }


    /*------------------------------AsyncTask-----------------------------------------*/
    final class LoadAppsTask extends OmAsyncTask {

        /**
         * Runs on the UI thread before the query. It hides every control, shows the progress
         * layout and drops the previous header and adapter. On reloads appAdapter already exists,
         * so setText("") also makes the search watcher run one unfiltered query.
         */
        @Override
        protected void onPreExecute() {
            updateTitle();
            lockButtonLayout.setVisibility(View.GONE);
            apkSearchBoxLayout.setVisibility(View.GONE);
            appListView.setVisibility(View.GONE);
            initApkProgressLayout.setVisibility(View.VISIBLE);
            if (headerView != null) {
                appListView.removeHeaderView(headerView);
                headerView = null;
            }
            appSearchEdit.setText("");
            appListView.setAdapter(null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread. It walks the whole cursor once to fill lockedPackages and
            // lockStates, then returns the cursor positioned after the last row. CursorAdapter
            // moves to each row's position when binding, so no rewind is needed.
            Cursor cursor = queryApps("");
            if (cursor == null || cursor.getCount() == 0) {
                listEmpty = true;
            } else {
                listEmpty = false;
            }

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String pkgName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    int recommended = cursor.getInt(cursor.getColumnIndexOrThrow("APP_IS_RECOMMENDED_LOCK"));
                    if (recommended == 1) {
                        // Rows flagged APP_IS_RECOMMENDED_LOCK = 1 start out checked in the LOCKED
                        // picker.
                        lockedPackages.add(pkgName);
                    }
                    // State is read from the page's own column. 1 becomes true and any other value
                    // false.
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow(stateColumn));
                    lockStates.put(pkgName, state == 1);

                    cursor.moveToNext();
                }
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Object result) {
            Cursor cursor = (Cursor) result;

            // An empty load in LOCKED or ACTIVE is retried after one second while retryCount stays
            // at 5 or below. With six empty loads in a row, the sixth falls through and shows the
            // empty list. INACTIVE is never retried.
            if (listEmpty && (cursor == null || cursor.getCount() == 0)) {
                retryCount++;
                if ((mode == MODE_LOCKED || mode == MODE_ACTIVE) && retryCount <= 5) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The Handler is created on the UI thread here, so the next load also starts
                    // on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadAppsTask().execute(new Void[0]);
                        }
                    }, 1000);
                    return;
                }
            }

            // In the picker, the count text and lock button follow lockedPackages. With no picks,
            // the button turns grey and loses its listener. Otherwise a click opens CarrotPt with
            // ACTION_OPEN when no pattern is set, then CarrotUAG when usage access is missing, and
            // switches to ACTIVE only when both are present.
            if (mode == MODE_LOCKED) {
                if (lockAppNumText != null && mode == MODE_LOCKED) {
                    int lockNumber = lockedPackages.size();
                    lockAppNumText.setText(getString(R.string.lock_app_num, String.valueOf(lockNumber)));
                    if (lockNumber > 0) {
                        lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                        lockButtonLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!BoosterUtils.isAppLockPatternSet(BearSMg.this)) {
                                    Intent intent = new Intent(CarrotPt.ACTION_OPEN, null, BearSMg.this, CarrotPt.class);
                                    BearSMg.this.startActivity(intent);
                                } else if (!UsageAccessHelper.hasUsageAccess(BearSMg.this)) {
                                    startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                } else {
                                    switchMode(MODE_ACTIVE);
                                }
                            }
                        });
                    } else {
                        lockButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                        lockButtonLayout.setOnClickListener(null);
                    }
                }
            }

            // LOCKED gets a header with the recommended count, ACTIVE gets the add button (mode +
            // 1, so INACTIVE) plus the ad slot, and INACTIVE gets no header.
            switch (mode) {
                case MODE_LOCKED: // Recommended apps
                    int lockCount = lockedPackages.size();
                    headerView = LayoutInflater.from(BearSMg.this).inflate(R.layout.apps_status_manager_lv_header, null, false);
                    headerView.setOnClickListener(null);
                    TextView lockTv = (TextView) headerView.findViewById(R.id.recommend_app_lock);
                    lockTv.setText(getString(R.string.apps_locker_recommend_title, String.valueOf(lockCount)));
                    break;
                case MODE_ACTIVE:
                    headerView = LayoutInflater.from(BearSMg.this).inflate(R.layout.apps_status_manager_lv_header_2, null, false);
                    headerView.findViewById(R.id.btn_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchMode(mode + 1);
                        }
                    });
                    ((TextView) headerView.findViewById(R.id.btn_tv)).setText(addButtonTextRes);

                    // The ad view fields are refreshed from each new ACTIVE header, so the ad
                    // callback fills the header that is currently shown.
                    adRootLayout = (RelativeLayout) headerView.findViewById(R.id.root);
                    adTitleText = (TextView) headerView.findViewById(R.id.whirl_ad_title);
                    adImage = (ImageView) headerView.findViewById(R.id.whirl_ad_image);
                    adMediaView = (MediaView) headerView.findViewById(R.id.whirl_ad_mediaview);
                    adIcon = (ImageView) headerView.findViewById(R.id.whirl_ad_icon);
                    adDescText = (TextView) headerView.findViewById(R.id.whirl_ad_desc);
                    adActionText = (TextView) headerView.findViewById(R.id.whirl_ad_action);
                    adChoiceContainer = (LinearLayout) headerView.findViewById(R.id.whirl_ad_choice_container);
                    break;
                default:
                    headerView = null;
                    break;
            }

            if (headerView != null) {
                // The header is added before setAdapter, so the list wraps the adapter together
                // with it.
                appListView.addHeaderView(headerView);
            }

            // The first load creates the adapter. Later loads swap the cursor, and changeCursor
            // closes the previous one.
            if (appAdapter == null) {
                appAdapter = new AppListAdapter(BearSMg.this, cursor);
            } else {
                appAdapter.changeCursor(cursor);
            }
            appListView.setAdapter(appAdapter);
            appAdapter.notifyDataSetChanged();

            // The picker shows the lock button; the other modes show the search box instead.
            lockButtonLayout.setVisibility(mode == MODE_LOCKED ? View.VISIBLE : View.GONE);
            apkSearchBoxLayout.setVisibility(mode == MODE_LOCKED ? View.GONE : View.VISIBLE);
            initApkProgressLayout.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);

            updateMenuItems();

            // The loader of the previous load is cancelled before it is replaced.
            if (topAdLoader != null) {
                topAdLoader.cancelLoad();
            }
            // A new ad request is made on every load, in every mode. Only the ACTIVE header gives
            // it a slot to fill.
            topAdLoader = new AdLoadTask(BearSMg.this, 39, new AdLoadTask.AdLoadCallback() {
                @Override
                public void onAdLoaded(AdData adData) {
                    // adRootLayout stays null until an ACTIVE header has been built, so a load
                    // that ends in LOCKED ignores the ad.
                    if (adRootLayout == null) {
                        return;
                    }

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adActionText);

                    if (adRootLayout != null && adMediaView != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adMediaView.getLayoutParams();
                        if (params != null) {
                            // The ad width is 60% of the screen width minus margin_12, and the
                            // height is 0.54 of that width. On a 1080 px screen with margin_12 at
                            // 36 px: 648 − 36 = 612 px wide and (int) 330.48 = 330 px high. The
                            // root gets the same width, centred.
                            int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.6 - getResources().getDimensionPixelSize(R.dimen.margin_12));
                            params.width = w;
                            params.height = ((int) (w * 0.54f));

                            ViewGroup.LayoutParams layoutParams = adRootLayout.getLayoutParams();
                            layoutParams.width = w;
                            if (layoutParams instanceof LinearLayout.LayoutParams) {
                                ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                            }
                            adRootLayout.setLayoutParams(layoutParams);
                        }
                    }

                    // The slot is made visible, and the show recorded, only when show returns
                    // true.
                    if (new AdLoader(getApplicationContext(), 39).show(adRootLayout, clickableViews, null)) {
                        adRootLayout.setVisibility(View.VISIBLE);
                        ShowCountPrefs.recordShow(getApplicationContext(), 39);
                    }
                }

                @Override
                public void onAdFailed() {
                    // Also reached from cancelLoad in onDestroy or on the next load, before any
                    // ACTIVE header exists.
                    if (adRootLayout == null) {
                        return;
                    }
                    // Hides the slot of the current ACTIVE header when no ad can be shown.
                    adRootLayout.setVisibility(View.GONE);
                }
            }, false);
            topAdLoader.execute(new Void[0]);
        }
    }

    /*------------------------------Adapter---------------------------------------------*/
    public final class AppListAdapter extends CursorAdapter {
        public AppListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Holder fields are looked up once per inflated row and stored as its tag, so bindView
            // reuses them for recycled rows.
            View view = LayoutInflater.from(context).inflate(R.layout.apps_status_manager_list_item, parent, false);
            AppRowHolder holder = new AppRowHolder();
            holder.appName = (TextView) view.findViewById(R.id.app_name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.lockButton = (ImageView) view.findViewById(R.id.lock_button);
            holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
            holder.optionLayout = (LinearLayout) view.findViewById(R.id.app_option_layout);
            holder.divider = view.findViewById(R.id.divider);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            final AppRowHolder holder = (AppRowHolder) view.getTag();
            // Name and package come from the row at the cursor's current position, and the click
            // listeners below capture them.
            final String appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
            final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));

            holder.appName.setText(appName);
            if (holder.appIcon.getTag() == null || !holder.appIcon.getTag().equals("pkg://" + packageName)) {
                Picasso.with(BearSMg.this)
                        .load("pkg://" + packageName)
                        .error(R.drawable.icon_app)
                        .placeholder(R.drawable.icon_app)
                        .into(holder.appIcon, null);
                holder.appIcon.setTag("pkg://" + packageName);
            }
            // Picker rows show a checkbox mirroring lockedPackages. A tap on the box or on the
            // whole row toggles the package, then updates the count and lock button the same way
            // onPostExecute does.
            switch (mode) {
                case MODE_LOCKED:
                    holder.lockButton.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(lockedPackages.contains(packageName));

                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lockedPackages.contains(packageName)) {
                                lockedPackages.remove(packageName);
                            } else {
                                lockedPackages.add(packageName);
                            }
                            if (lockAppNumText != null && mode == MODE_LOCKED) {
                                int lockNumber = lockedPackages.size();
                                lockAppNumText.setText(getString(R.string.lock_app_num, String.valueOf(lockNumber)));
                                if (lockNumber > 0) {
                                    lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                                    lockButtonLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!BoosterUtils.isAppLockPatternSet(BearSMg.this)) {
                                                Intent intent = new Intent(CarrotPt.ACTION_OPEN, null, BearSMg.this, CarrotPt.class);
                                                BearSMg.this.startActivity(intent);
                                            } else if (!UsageAccessHelper.hasUsageAccess(BearSMg.this)) {
                                                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                            } else {
                                                switchMode(MODE_ACTIVE);
                                            }
                                        }
                                    });
                                } else {
                                    lockButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                                    lockButtonLayout.setOnClickListener(null);
                                }
                            }

                            // The CheckBox has already toggled itself on click, so its state is
                            // set again from the list to keep the two matching.
                            holder.checkBox.setChecked(lockedPackages.contains(packageName));
                        }
                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lockedPackages.contains(packageName)) {
                                lockedPackages.remove(packageName);
                            } else {
                                lockedPackages.add(packageName);
                            }
                            if (lockAppNumText != null && mode == MODE_LOCKED) {
                                int lockNumber = lockedPackages.size();
                                lockAppNumText.setText(getString(R.string.lock_app_num, String.valueOf(lockNumber)));
                                if (lockNumber > 0) {
                                    lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                                    lockButtonLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!BoosterUtils.isAppLockPatternSet(BearSMg.this)) {
                                                Intent intent = new Intent(CarrotPt.ACTION_OPEN, null, BearSMg.this, CarrotPt.class);
                                                BearSMg.this.startActivity(intent);
                                            } else if (!UsageAccessHelper.hasUsageAccess(BearSMg.this)) {
                                                startActivity(new Intent(BearSMg.this, CarrotUAG.class));
                                            } else {
                                                switchMode(MODE_ACTIVE);
                                            }
                                        }
                                    });
                                } else {
                                    lockButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                                    lockButtonLayout.setOnClickListener(null);
                                }
                            }

                            holder.checkBox.setChecked(lockedPackages.contains(packageName));
                        }
                    });
                    break;
                // ACTIVE and INACTIVE rows show the lock icon instead. A tap on the option area
                // goes through toggleLock, then redraws the icon from the updated cache.
                case MODE_ACTIVE:
                case MODE_INACTIVE:
                    holder.lockButton.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.GONE);
                    updateLockIcon(holder.lockButton, packageName);

                    holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleLock(packageName, appName);
                            updateLockIcon(holder.lockButton, packageName);
                        }
                    });
                    break;
            }

            // The cursor position does not count the list header, so the first app row never shows
            // a divider.
            int position = cursor.getPosition();
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * The icon follows lockStates, not the cursor. A package missing from the cache counts as
         * false and gets activeIconRes; in the locker, a row cached as locked shows ic_app_lock.
         */
        private void updateLockIcon(ImageView icon, String packageName) {
            switch (mode) {
                case MODE_LOCKED:
                    break;
                case MODE_ACTIVE:
                case MODE_INACTIVE:
                    icon.setImageResource(lockStates.containsKey(packageName) && lockStates.get(packageName) ? inactiveIconRes : activeIconRes);
                    break;
            }
        }
    }

    /**
     * View holder stored as each row's tag by newView and read back in bindView.
     */
    static final class AppRowHolder {
        TextView appName;
        CheckBox checkBox;
        ImageView appIcon;
        ImageView lockButton;
        LinearLayout optionLayout;
        View divider;
    }
}
