/*
 * Shows the installed apps held by AppsProvider so the user can mark them in one state column.
 * Page target 1 edits the ignore list column and page target 2 edits the app locker column. The
 * `mode` field picks the view: 0 is a first-run picker with checkboxes and a lock button, 1 lists
 * the apps whose column is 1, and 2 lists the apps still at 0 so they can be added. `onCreate`
 * sets the mode and the column before `LoadAppsTask` first queries, and every `switchMode` call
 * reloads through that task. In mode 0, the lock button and EventBus events carry the flow through
 * the pattern and usage-access steps and then into mode 1.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.LockService;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.animal.CarrotPt;
import com.ralrobex.booster.security.battery.memory.c.LockSettingsChangedEvent;
import com.ralrobex.booster.security.battery.memory.c.UsageAccessResultEvent;
import com.ralrobex.booster.security.battery.memory.c.PatternSavedEvent;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AppsStatusManagerActivity extends BaseActivity {
    /**
     * Selects the view: 0 picks apps to lock, 1 lists apps whose `lockColumn` is 1, and 2 lists
     * apps where it is 0. `setupTitle`, `queryApps`, `createHeaderView`, the menus and the adapter
     * all branch on it.
     */
    int mode;
    /**
     * When true, `onPause` posts `LockSettingsChangedEvent` if a toggle changed data. Only page
     * target 2 sets it.
     */
    private boolean notifyOnPause;
    /**
     * Set by a successful `toggleAppLock` and cleared in `onResume`, so only changes made while
     * the screen was visible trigger the pause notification.
     */
    private boolean dataChanged;
    /**
     * Maps a package name to a Boolean copy of its `lockColumn` value. `LoadAppsTask` fills it
     * from the query, and `toggleAppLock` flips an entry after each successful update; row icons
     * read it.
     */
    HashMap selectionMap = new HashMap();
    private boolean userAppsOnly;
    /**
     * When true and the mode is not 0, `onPause` closes the screen. Mode 0 is exempt so it can
     * return from the pattern and usage-access screens it opens.
     */
    private boolean finishOnPause;
    private boolean hasSettingsMenu;
    boolean recommendEnabled;
    /**
     * Name of the provider column being edited. It is pasted into SQL selections, so it must be a
     * plain column name.
     */
    String lockColumn;
    AppsCursorAdapter adapter;
    /**
     * Packages picked in mode 0. Recommended apps are pre-added while loading, and `switchMode`
     * writes them as locked when leaving mode 0.
     */
    List lockedPackages = new ArrayList();
    ListView listView;
    View headerView;
    TextView emptyText;
    RelativeLayout searchBoxLayout;
    EditText searchEdit;
    ImageView searchDeleteButton;
    /**
     * Counts consecutive empty loads. `switchMode` resets it, and `LoadAppsTask` stops retrying
     * after 5.
     */
    int loadRetries = 0;

    /**
     * 1 means ignore list, 2 means app locker, and 0 means the intent gave no target.
     */
    private int pageTarget;

    /**
     * Always opens the app locker page. The flag asks `onCreate` to launch the usage-access guide
     * first.
     */
    public static void start(Context context, boolean isShowAuthorityPage) {
        Intent it = new Intent(context, AppsStatusManagerActivity.class);
        it.putExtra("PAGE_TARGET", 2);
        if (isShowAuthorityPage) {
            it.putExtra("isShowAuthorityPage", true);
        }
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // `Bundle.getInt` returns 0 for a missing key, so an intent without `PAGE_TARGET` keeps 0
        // and takes the `finish()` branch below.
        pageTarget = 0;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pageTarget = bundle.getInt("PAGE_TARGET");
            }
            String target = intent.getStringExtra("target");
            if (target != null && target.equalsIgnoreCase("apps_locker")) {
                // Only launches carrying `from_notification` are counted as notification clicks;
                // that notification's state is also turned off here.
                String value = intent.getStringExtra("from_notification");
                if (value != null) {
                    NotificationHelper.setNotificationState(this, 115, false);
                    EventLogger.logNotificationClick(this, "app_locker_notice", value);
                    EventTracker.trackEvent(this, "notification", "click_notice");
                }
            }
        }

        if (pageTarget == 0) {
            Log.e("AppsStatusManager", "Page target not defined");
            finish();
        } else if (pageTarget == 1) {
            // The ignore list has no picker, so it always starts in mode 1. It is limited to user
            // apps, and it stays open on pause.
            mode = 1;
            hasSettingsMenu = false;
            notifyOnPause = false;
            userAppsOnly = true;
            finishOnPause = false;
            recommendEnabled = false;
            lockColumn = "IS_CLEAN_WHITE";
            primaryTitleRes = R.string.ignore_list;
            titleRes = R.string.ignore_list;
            addHintRes = R.string.add_to_ignore_list;
            headerButtonRes = R.string.add_to_ignore_list;
            addedMsgRes = R.string.ignore_list_added;
            removedMsgRes = R.string.ignore_list_removed;
            iconOffRes = R.drawable.ic_close_gray;
            iconOnRes = R.drawable.ic_add_gray;
        } else if (pageTarget == 2) {
            boolean init = getSharedPreferences("BC", MODE_PRIVATE)
                    .getBoolean("apps_locker_initialized", false);
            // Mode 1 only when the locker was set up before and usage access is still granted. For
            // example, if initialized is true but access was revoked, the screen falls back to the
            // mode 0 picker.
            mode = init && UsageAccessHelper.hasUsageAccess(this) ? 1 : 0;
            hasSettingsMenu = true;
            notifyOnPause = true;
            userAppsOnly = false;
            finishOnPause = true;
            recommendEnabled = false;
            lockColumn = "APP_IS_LOCKED";
            primaryTitleRes = R.string.apps_locker;
            titleRes = R.string.apps_locker;
            addHintRes = R.string.apps_locker;
            headerButtonRes = R.string.add;
            addedMsgRes = R.string.app_locked;
            removedMsgRes = R.string.app_unlocked;
            iconOffRes = R.drawable.ic_app_lock;
            iconOnRes = R.drawable.ic_app_unlock;

            // Request code 104 is checked in `onActivityResult`, which closes this screen if
            // access is still missing when the guide returns.
            if (intent != null && intent.getBooleanExtra("isShowAuthorityPage", false)) {
                Intent authorityPage = new Intent(this, AppLockUsageAccessGuideActivity.class);
                startActivityForResult(authorityPage, 104);
            }
        }

        setContentView(R.layout.activity_apps_status_manager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        toolbar.setNavigationIcon(R.drawable.actionbar_back);

        setupTitle();
        margin48 = getResources().getDimensionPixelSize(R.dimen.margin_48);
        listView = (ListView) findViewById(R.id.file_manager_lv);
        lockButtonLayout = findViewById(R.id.lock_btn_layout);
        lockButton = findViewById(R.id.lock_btn);
        lockAppNumText = (TextView) findViewById(R.id.lock_app_num);
        progressLayout = findViewById(R.id.init_apk_progress_layout);

        emptyText = (TextView) findViewById(R.id.select_file_empty);
        searchBoxLayout = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
        searchEdit = (EditText) findViewById(R.id.app_search_edit);
        searchDeleteButton = (ImageView) findViewById(R.id.app_search_delete);

        // Search listeners are attached before the first load so typing re-queries through
        // `filterApps` once the adapter exists.
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        searchDeleteButton.setOnClickListener(new SearchClearListener(this));

        listView.setOnTouchListener(new ListTouchListener(this));
        // The first load runs off the main thread. Until it finishes, `adapter` is null and
        // `filterApps` does nothing.
        new LoadAppsTask(this).execute(new Void[0]);
    }

    /**
     * Mode 0 lock button area, hidden in other modes by `LoadAppsTask`.
     */
    View lockButtonLayout;
    View lockButton;
    TextView lockAppNumText;
    View progressLayout;
    private int margin48;

    /**
     * String and drawable resource ids chosen per page target in `onCreate`, used for titles, the
     * header button, toast messages and the row icon.
     */
    private int primaryTitleRes;
    private int titleRes;
    private int addHintRes;
    int headerButtonRes;
    int iconOnRes;
    int iconOffRes;
    private int addedMsgRes;
    private int removedMsgRes;

    private Toolbar toolbar;

    /**
     * Chooses the title resource for the current mode. Any exception from `setTitle` is swallowed,
     * leaving the old title.
     */
    @SuppressWarnings("deprecation")
    final void setupTitle() {
        try {
            switch (mode) {
                case 0:
                    setTitle(primaryTitleRes);
                    break;
                case 1:
                    setTitle(titleRes);
                    break;
                case 2:
                    setTitle(addHintRes);
                    break;
            }
        } catch (Exception ex) {
        }
    }

    private MenuItem settingMenuItem;
    private MenuItem addMenuItem;

    /**
     * Hides both items first, then shows what the mode allows. The add item appears only in mode
     * 1, and settings appears in modes 1 and 2 on the locker page. It is called from
     * `onCreateOptionsMenu` and after each load, because the menu may exist before or after the
     * first load ends.
     */
    final void refreshMenuItems() {
        if (settingMenuItem != null)
            settingMenuItem.setVisible(false);
        if (addMenuItem != null)
            addMenuItem.setVisible(false);

        switch (mode) {
            case 1:
                if (addMenuItem != null) {
                    addMenuItem.setVisible(true);
                }
                if (hasSettingsMenu && settingMenuItem != null)
                    settingMenuItem.setVisible(true);
                break;
            case 2:
                if (hasSettingsMenu && settingMenuItem != null)
                    settingMenuItem.setVisible(true);
                break;
        }
    }

    /**
     * Only the locker page's move from picker to list commits the picks. Other moves just change
     * the mode and reload.
     */
    final void switchMode(int newMode) {
        if (pageTarget == 2
                && mode == 0
                && newMode == 1) {
            if (lockedPackages.size() > 0) {
                ArrayList ops = new ArrayList();
                // Each picked package becomes one update that sets `APP_IS_LOCKED` to 1, and all
                // of them are applied in one batch.
                for (String pkg : (List<String>) lockedPackages) {
                    ops.add(
                            ContentProviderOperation.newUpdate(AppsProvider.CONTENT_URI)
                                    .withValue("APP_IS_LOCKED", 1)
                                    .withSelection("PACKAGE_NAME='" + pkg + "'", null)
                                    .withYieldAllowed(true)
                                    .build()
                    );
                }
                // If the batch throws, `result` stays null and no settings event is posted, but
                // the initialized flag below is still written.
                ContentProviderResult[] result = null;
                try {
                    result = getContentResolver().applyBatch(AppsProvider.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException e) {
                }
                if (result != null && result.length > 0) {
                    EventBus.getDefault().post(new LockSettingsChangedEvent());
                }
            }
            SharedPreferences sp = getSharedPreferences("BC", MODE_PRIVATE);
            // `commit` writes synchronously, so a later `onCreate` reads `apps_locker_initialized`
            // as true and can start in mode 1.
            sp.edit().putBoolean("apps_locker_initialized", true).commit();
        }
        // The retries are reset and the list reloaded so the new mode's filter and header take
        // effect.
        mode = newMode;
        // Reset so the new mode gets its own 5 empty-load retries.
        loadRetries = 0;
        new LoadAppsTask(this).execute(new Void[0]);
    }

    // Re-queries the list for the search keyword and shows the empty text when nothing matches
    void filterApps(String keyword) {
        if (adapter != null) {
            Cursor cursor = queryApps(keyword);
            // A null or empty cursor is not handed to the adapter; an empty one is closed. The
            // previous cursor stays in the adapter while the list is hidden.
            if (cursor != null && cursor.getCount() > 0) {
                adapter.changeCursor(cursor);
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                emptyText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    // Shows the number of selected apps; the lock button is only clickable when at least one is selected
    void updateLockButton() {
        // Runs only in mode 0. The count text uses the live size of `lockedPackages`; for example,
        // 3 picks give a text formatted with "3" and an active button.
        if (lockAppNumText != null && mode == 0) {
            int size = lockedPackages.size();
            lockAppNumText.setText(getString(R.string.lock_app_num, String.valueOf(size)));
            if (size > 0) {
                lockButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                lockButtonLayout.setOnClickListener(new LockButtonClickListener(this));
            } else {
                lockButton.setBackgroundColor(getResources()
                        .getColor(R.color.guide_start_btn_color_disabled));
                lockButtonLayout.setOnClickListener(null);
            }
        }
    }

    // Builds the list header that fits the current mode
    void createHeaderView() {
        switch (mode) {
            case 0: {
                int size = lockedPackages.size();
                headerView = LayoutInflater.from(this)
                        .inflate(R.layout.apps_status_manager_lv_header, null, false);
                // Clears any click listener so the mode 0 header does nothing when tapped.
                headerView.setOnClickListener(null);
                ((TextView) headerView.findViewById(R.id.recommend_app_lock))
                        .setText(getString(R.string.apps_locker_recommend_title, String.valueOf(size)));
                break;
            }
            case 1:
                headerView = LayoutInflater.from(this)
                        .inflate(R.layout.apps_status_manager_lv_header_2, null, false);
                headerView.setOnClickListener(new HeaderAddClickListener(this));
                ((TextView) headerView.findViewById(R.id.btn_tv)).setText(headerButtonRes);
                break;
            default:
                headerView = null;
                break;
        }
    }

    /**
     * Builds the selection shared by all modes: installed apps other than this app itself. Mode 1
     * adds `lockColumn = 1` and mode 2 adds `lockColumn = 0`. The result is null if the provider
     * query throws.
     */
    private Cursor queryApps(String keyword) {
        String selection = "(APP_IS_UNINSTALL = 0) AND (PACKAGE_NAME != '" + getPackageName() + "')";
        String order = "APP_NAME COLLATE LOCALIZED ASC";
        switch (mode) {
            case 0:
                // Mode 0 lists every app, with recommended ones first and then by name.
                order = "APP_IS_RECOMMENDED_LOCK DESC, APP_NAME ASC";
                break;
            case 1:
                selection += " AND (" + lockColumn + " = 1)";
                break;
            case 2:
                selection += " AND (" + lockColumn + " = 0)";
                break;
        }
        if (userAppsOnly) {
            // Restricts the list to rows with `APP_TYPE` 1, used by the ignore list.
            selection += " AND (APP_TYPE= 1)";
        }

        if (!TextUtils.isEmpty(keyword)) {
            // quotes in the keyword are escaped so they cannot break out of the literal
            selection += " AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(AppsProvider.CONTENT_URI, null, selection, null, order);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_status_manager_menu, menu);

        settingMenuItem = menu.findItem(R.id.setting);
        addMenuItem = menu.findItem(R.id.action_add);

        // The menu can be created after a load finished, so visibility is applied here as well as
        // after loads.
        refreshMenuItems();

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setting:
                Intent lockSettings = new Intent(this, AppLockSettingsActivity.class);
                startActivity(lockSettings);
                break;
            case android.R.id.home:
                // Up from mode 2 returns to mode 1 instead of closing.
                if (mode == 2) {
                    switchMode(1);
                    return true;
                }
                finish();
                break;
            case R.id.action_add:
                // The add item is visible only in mode 1, so this moves to mode 2.
                switchMode(mode + 1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        dataChanged = false;
        if (pageTarget == 2) {
            EventTracker.trackEvent(this, "appslocker", "null");
        } else {
            EventTracker.trackEvent(this, "ignorelist", "null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the lock service is running once the user leaves this screen.
        LockService.ensureRunning(this);
        if (notifyOnPause && dataChanged) {
            EventBus.getDefault().post(new LockSettingsChangedEvent());
        }
        // The locker list closes when left, so returning to it goes through a fresh launch and
        // `onCreate` again.
        if (finishOnPause && mode != 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the usage-access guide launched in `onCreate` is ignored unless access
        // is still missing, in which case the screen closes.
        if (requestCode == 104 && !UsageAccessHelper.hasUsageAccess(this)) {
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from mode 2 returns to mode 1 and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mode == 2) {
            switchMode(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Flips `lockColumn` for one package in modes 1 and 2; mode 0 does nothing. It always returns
     * true.
     */
    private boolean toggleAppLock(String pkg, String name) {
        switch (mode) {
            case 1:
            case 2:
                Boolean selected;
                // A package not yet in the map (listed by a later search) takes the state its mode
                // lists: 1 in mode 1, 0 in mode 2.
                if (selectionMap.containsKey(pkg)) {
                    selected = (Boolean) selectionMap.get(pkg);
                } else {
                    selected = mode == 1;
                }
                ContentValues values = new ContentValues();
                // If the app is currently marked, the column is written as 0 with the removed
                // message. Otherwise it is written as 1, and the addition is logged for the page.
                if (selected) {
                    values.put(lockColumn, 0);
                } else {
                    values.put(lockColumn, 1);
                    if (pageTarget == 2) {
                        String logId = name + "_" + pkg;
                        Context context = this;
                        if (context != null) {
                            try {
                                StatsTracker.getInstance(context).track("applock", logId, null);
                            } catch (Exception e) {
                            }
                        }
                    } else if (pageTarget == 1) {
                        String logId = name + "_" + pkg;
                        Context context = this;
                        if (context != null) {
                            try {
                                StatsTracker.getInstance(context).track("ignorelist", logId, null);
                            } catch (Exception e) {
                            }
                        }
                        EventTracker.trackEvent(this, "ignorelist", "add");
                    }

                }

                // Only when the provider reports an updated row are the cached state, the pending
                // notification flag and the toast changed. For example, a package cached as true
                // in mode 1 is written as 0, cached as false, and announced with `removedMsgRes`.
                int result = getContentResolver().update(AppsProvider.CONTENT_URI, values, "PACKAGE_NAME='" + pkg + "'", null);
                if (result > 0) {
                    dataChanged = true;
                    selectionMap.put(pkg, !selected);
                    // The message resource takes the app name as its format argument.
                    CharSequence message = getString(selected ? removedMsgRes : addedMsgRes, name);
                    Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }
        return true;
    }

    /**
     * Fires after a pattern is saved from the mode 0 lock button. It continues to the usage-access
     * guide, or straight to mode 1 when access already exists.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(PatternSavedEvent event) {
        if (mode != 0 || event == null) {
            return;
        }
        boolean usageAccess = UsageAccessHelper.hasUsageAccess(this);
        if (!usageAccess) {
            Intent intent = new Intent(this, AppLockUsageAccessGuideActivity.class);
            startActivity(intent);
        } else {
            switchMode(1);
        }
    }

    /**
     * Access granted moves the picker into mode 1, where the picks are committed; denied closes
     * the screen.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(UsageAccessResultEvent event) {
        if (mode != 0 || event == null) {
            return;
        }
        if (event.enabled) {
            switchMode(1);
        } else {
            finish();
        }
    }

    /**
     * Loads the rows of the current mode. Mode 0 preselects the recommended apps; every mode caches
     * each row's state column in selectionMap, which the row toggle reads. An empty result in mode 0
     * or 1 is retried up to 5 times, 1 second apart (loadRetries counts the tries).
     */
    static final class LoadAppsTask extends AsyncTask<Void, Void, Cursor> {
        final AppsStatusManagerActivity activity;
        boolean listEmpty;

        LoadAppsTask(AppsStatusManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Resets the screen for a new load. The old header is removed because `onPostExecute`
            // always builds a new one for the current mode.
            activity.setupTitle();
            activity.lockButtonLayout.setVisibility(View.GONE);
            activity.searchBoxLayout.setVisibility(View.GONE);
            activity.listView.setVisibility(View.GONE);
            activity.progressLayout.setVisibility(View.VISIBLE);
            if (activity.headerView != null) {
                activity.listView.removeHeaderView(activity.headerView);
                activity.headerView = null;
            }
            // The search box is cleared so its text matches the full, unfiltered list this task
            // loads.
            activity.searchEdit.setText("");
            activity.listView.setAdapter(null);
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // Runs on a worker thread, using an empty keyword so the whole list for the mode is
            // loaded.
            Cursor cursor = activity.queryApps("");
            listEmpty = cursor == null || cursor.getCount() == 0;
            if (cursor != null) {
                // Walks every row once to fill the caches. The cursor is returned after its last
                // row, and the adapter repositions it for each row it binds.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String pkg = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    // In mode 0, rows with `APP_IS_RECOMMENDED_LOCK` 1 are pre-picked.
                    if (activity.mode == 0
                            && cursor.getInt(cursor.getColumnIndexOrThrow("APP_IS_RECOMMENDED_LOCK")) == 1) {
                        activity.lockedPackages.add(pkg);
                    }
                    activity.selectionMap.put(pkg,
                            cursor.getInt(cursor.getColumnIndexOrThrow(activity.lockColumn)) == 1);
                    cursor.moveToNext();
                }
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            if (listEmpty) {
                activity.loadRetries++;
                // Empty results in modes 0 and 1 are retried 1 second apart. For example, with
                // `loadRetries` 1 to 5 a retry is scheduled, and the sixth empty result is shown
                // as an empty list. Mode 2 shows an empty list at once.
                if ((activity.mode == 0 || activity.mode == 1) && activity.loadRetries <= 5) {
                    // The discarded empty cursor is closed because it never reaches the adapter.
                    if (cursor != null) {
                        cursor.close();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadAppsTask(activity).execute(new Void[0]);
                        }
                    }, 1000);
                    return;
                }
            }
            if (activity.mode == 0) {
                activity.updateLockButton();
            }
            // The header is added before `setAdapter`, which `ListView` required for headers on
            // older platform versions.
            activity.createHeaderView();
            if (activity.headerView != null) {
                activity.listView.addHeaderView(activity.headerView);
            }
            if (activity.adapter == null) {
                activity.adapter = new AppsCursorAdapter(activity, cursor);
            } else {
                // `changeCursor` closes the previous cursor.
                activity.adapter.changeCursor(cursor);
            }
            activity.listView.setAdapter(activity.adapter);
            activity.adapter.notifyDataSetChanged();
            // The lock button shows only in the picker, and the search box only in the list modes.
            activity.lockButtonLayout.setVisibility(activity.mode == 0 ? View.VISIBLE : View.GONE);
            activity.searchBoxLayout.setVisibility(activity.mode == 0 ? View.GONE : View.VISIBLE);
            activity.progressLayout.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
            activity.refreshMenuItems();
        }
    }

    /**
     * Rows of the list: in mode 0 a checkbox picks the app for locking; in modes 1 and 2 the row's
     * button toggles the state column.
     */
    static final class AppsCursorAdapter extends CursorAdapter {
        final AppsStatusManagerActivity activity;

        AppsCursorAdapter(AppsStatusManagerActivity activity, Cursor cursor) {
            super(activity, cursor);
            this.activity = activity;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder keeps the child views so `bindView` does not search the layout again for
            // each row.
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
        public void bindView(View view, Context context, Cursor cursor) {
            final AppRowHolder holder = (AppRowHolder) view.getTag();
            final String appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
            final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
            holder.appName.setText(appName);
            // The tag records which package icon the view already shows, so a recycled row bound
            // to the same package skips a new Picasso load.
            if (holder.appIcon.getTag() == null || !holder.appIcon.getTag().equals("pkg://" + packageName)) {
                Picasso.with(activity).load("pkg://" + packageName)
                        .error(R.drawable.icon_app).placeholder(R.drawable.icon_app)
                        .into(holder.appIcon, null);
                holder.appIcon.setTag("pkg://" + packageName);
            }
            if (activity.mode == 0) {
                holder.lockButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // The checkbox state comes from `lockedPackages`, so recycled rows show the right
                // state.
                holder.checkBox.setChecked(activity.lockedPackages.contains(packageName));
                // The listener adds or removes the package and is set on both the checkbox and the
                // whole row. It then resets the checkbox from the list, because a click on the
                // checkbox itself has already toggled it.
                View.OnClickListener pick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.lockedPackages.contains(packageName)) {
                            activity.lockedPackages.remove(packageName);
                        } else {
                            activity.lockedPackages.add(packageName);
                        }
                        activity.updateLockButton();
                        holder.checkBox.setChecked(activity.lockedPackages.contains(packageName));
                    }
                };
                holder.checkBox.setOnClickListener(pick);
                view.setOnClickListener(pick);
            } else {
                holder.lockButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                updateIcon(holder.lockButton, packageName);
                // The toggle updates `selectionMap` first, so the icon refresh right after it
                // shows the new state.
                holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.toggleAppLock(packageName, appName);
                        updateIcon(holder.lockButton, packageName);
                    }
                });
            }
            // Hides the divider above the first row only.
            holder.divider.setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
        }

        private void updateIcon(ImageView icon, String packageName) {
            // A true cache entry shows `iconOffRes`, while false or missing shows `iconOnRes`.
            Boolean selected = (Boolean) activity.selectionMap.get(packageName);
            icon.setImageResource(selected != null && selected ? activity.iconOffRes : activity.iconOnRes);
        }
    }

    static final class AppRowHolder {
        TextView appName;
        CheckBox checkBox;
        ImageView appIcon;
        ImageView lockButton;
        LinearLayout optionLayout;
        View divider;
    }

    /** Filters the list as the search text changes; the clear button shows only with text. */
    static final class SearchTextWatcher implements TextWatcher {
        final AppsStatusManagerActivity activity;

        SearchTextWatcher(AppsStatusManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // `INVISIBLE` keeps the clear button's space in the layout when the text is empty.
            activity.searchDeleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit re-queries with the full current text.
            activity.filterApps(activity.searchEdit.getText().toString());
        }
    }

    /** Enter filters the list and hides the keyboard. */
    static final class SearchKeyListener implements View.OnKeyListener {
        final AppsStatusManagerActivity activity;

        SearchKeyListener(AppsStatusManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down event is handled, so one Enter press filters once.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                activity.filterApps(activity.searchEdit.getText().toString());
                BoosterUtils.hideKeyboard(activity);
                return true;
            }
            return false;
        }
    }

    /** Clears the search text. */
    static final class SearchClearListener implements View.OnClickListener {
        final AppsStatusManagerActivity activity;

        SearchClearListener(AppsStatusManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.searchEdit.setText("");
        }
    }

    /**
     * Lock button of mode 0: first the pattern, then usage access, then the picked apps are locked.
     */
    static final class LockButtonClickListener implements View.OnClickListener {
        final AppsStatusManagerActivity activity;

        LockButtonClickListener(AppsStatusManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Steps are taken in order: without a pattern, the pattern screen opens; without usage
            // access, the guide opens. The matching EventBus events then resume the flow in this
            // activity.
            if (!BoosterUtils.isAppLockPatternSet(activity)) {
                activity.startActivity(new Intent(CarrotPt.ACTION_OPEN, null, activity, CarrotPt.class));
            } else if (!UsageAccessHelper.hasUsageAccess(activity)) {
                activity.startActivity(new Intent(activity, AppLockUsageAccessGuideActivity.class));
            } else {
                activity.switchMode(1);
            }
        }
    }

    /** Header button of mode 1: opens mode 2, the apps not yet added. */
    static final class HeaderAddClickListener implements View.OnClickListener {
        final AppsStatusManagerActivity activity;

        HeaderAddClickListener(AppsStatusManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The header exists only in mode 1, so this moves to mode 2.
            activity.switchMode(activity.mode + 1);
        }
    }
}
