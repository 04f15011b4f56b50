/*
 * Lists the installed apps read from a content provider and lets the user sort them, search them
 * by name and select several for uninstall, launch or APK backup. onCreate wires the views, the
 * backup bottom sheet, the listeners, two ad slots and the EventBus subscription. It then calls
 * loadBackupList, whose LoadAppsTask collects packageName:version keys of existing backups before
 * querying the installed apps into the AppsAdapter cursor. Selection is held by
 * AppSelectionManager, whose callbacks return here and post a refresh message to uiHandler, while
 * totalSize keeps the byte sum of the chosen apps. A backup starts at index 0 through backupItem,
 * which runs one BackupTask per index and posts a closing message once the index equals the list
 * size.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.appsmanager.BackupTask;
import com.ralrobex.booster.security.battery.memory.d.AppSelectionManager;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.ralrobex.booster.security.battery.memory.event.AppRemovedEvent;
import com.ralrobex.booster.security.battery.memory.event.BackupsClearedEvent;
import com.ralrobex.booster.security.battery.memory.event.AppAddedEvent;
import com.ralrobex.booster.security.battery.memory.model.RebuildRunnable;
import com.ralrobex.booster.security.battery.memory.model.AppListManager;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;
import com.ralrobex.booster.security.battery.memory.traffic.GeelyNF;
import com.ralrobex.booster.security.battery.memory.util.BackgroundTask;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.DialogHelper;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.ConfirmDialog;
import com.ralrobex.booster.security.battery.memory.traffic.ScrollDetectableListView;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.SortDialog;
import com.facebook.ads.NativeAd;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.manager.FacebookLoadedAd;
import com.fw.basemodules.ad.manager.LoadedAd;
import com.fw.basemodules.ad.report.AdReporter;
import com.fw.basemodules.ad.traffic.BydLTS;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity to show installed apps.
 */
public class AppsManagerActivity extends BaseActivity
        implements View.OnClickListener, AppSelectionManager.SelectionListener {
    /**
     * List of installed apps; headerView, which holds the top ad, is added to it before the
     * adapter.
     */
    ScrollDetectableListView listView;
    TextView emptyView;
    RelativeLayout searchBoxLayout;
    ImageView searchDeleteButton;
    LinearLayout initProgressLayout;
    LinearLayout actionLayout;
    LinearLayout backupCompleteLayout;
    View headerView;
    TextView backupViewButton;
    LinearLayout backupProgressLayout;
    TextView progressText;
    SmoothProgressBar progressBar;
    LinearLayout actionBackupLayout;
    LinearLayout actionUninstallLayout;
    LinearLayout actionOpenLayout;
    TextView fileCountText;
    /**
     * Key for setSortOrder: 0 and 1 sort by name ascending or descending, 2 and 3 by size, 4 and 5
     * by last modified time; onCreate starts at 5.
     */
    public int sortType = 0;
    private Toolbar toolbar;
    private ImageView closeButton;

    EditText searchEdit;
    private int searchBoxHeight;
    private int searchBoxWidth = 0;
    private int listMargin;

    /**
     * backupIndex and backupCount start at 0 in onCreate; startBackup resets backupIndex before
     * the first item.
     */
    int backupIndex = 0;
    int backupCount = 0;
    /**
     * Number of apps in the current backup, set by startBackup from the selection size.
     */
    int selectedCount = 0;
    String searchKeyword = "";
    AppsAdapter appsAdapter;
    LoadAppsTask loadAppsTask;
    /**
     * Task for the item now being backed up; each backupItem call that starts a task replaces it.
     */
    com.ralrobex.booster.security.battery.memory.appsmanager.BackupTask backupTask;
    /**
     * Receives the what codes 2, 3 and 5 that this class posts with obtainMessage.
     */
    UiHandler uiHandler;

    AppSelectionManager selectionManager;
    /**
     * Raw set of "packageName:version" strings of backed-up apps, refilled by
     * LoadAppsTask.onPostExecute.
     */
    HashSet backedUpKeys;
    /**
     * Byte sum of appSizeValue over the selected apps, kept by startBackup, selectAll and
     * onAppChecked; loadBackupList and the back-key path set it to zero.
     */
    long totalSize = 0L;
    long backedUpSize = 0L;
    /**
     * Flipped by each Select all choice; onPrepareOptionsMenu uses it to title that item.
     */
    boolean allSelected = false;
    /**
     * Read by onKeyDown and loadBackupList: while true, back asks before cancelling and the sheet
     * button reads Cancel.
     */
    boolean backingUp = false;
    /**
     * While true, rows show a checkbox in place of the more icon (see updateCheckbox).
     */
    boolean selectionMode = false;

    /**
     * ORDER BY clause handed to every installed-apps query; APP_TYPE always comes first, so apps
     * stay grouped by type. The start value matches setSortOrder(0).
     */
    String sortOrder = "APP_TYPE ASC, APP_NAME  COLLATE LOCALIZED ASC ";

    LoadedAd loadedAd;
    BottomSheetLayout bottomSheet;
    View bottomSheetView;
    View blankView;
    BydLTS topAdStyle;
    View topAdDivider;

    /**
     * Registered under slot 4 (backup sheet ad) and slot 12 (list header ad) in onCreate, and
     * removed in onDestroy.
     */
    private AdListener backupAdListener = new BackupAdListener(this);

    private AdListener topAdListener = new TopAdListener(this);

    private AdManager adManager;

    GeelyNF backupAdStyle;
    TextView completeNumText;
    TextView backupPathText;
    /**
     * Dialog opened by showCancelBackupDialog when back is pressed during a backup.
     */
    ConfirmDialog cancelDialog;

    /**
     * Static forwarder to the private backupItem, so code holding only the activity can go on with
     * the backup at a given index.
     */
    static void backupNext(AppsManagerActivity activity, List list, int index) {
        activity.backupItem(list, index);
    }

    /**
     * Leaves selection mode and always returns false.
     */
    static boolean clearSelectionMode(AppsManagerActivity activity) {
        activity.selectionMode = false;
        return false;
    }

    /**
     * Setup runs in a set order: views first, then the sort order and the first cursor, then the
     * adapter and header, then listeners, ads and the event bus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only normal and small screens are locked to portrait; large and xlarge screens keep
        // rotation.
        boolean xlargeScreen = (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean largeScreen = (getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean tabletMode = xlargeScreen || largeScreen;
        if (!tabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_apps_manager);
        uiHandler = new UiHandler(this);
        selectionManager = new AppSelectionManager(this);
        backedUpKeys = new HashSet();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.apps_manager));
        searchBoxHeight = getResources().getDimensionPixelSize(
                R.dimen.search_box_layout_height);
        searchBoxWidth = getResources().getDimensionPixelSize(
                R.dimen.margin_48);
        listMargin = getResources().getDimensionPixelSize(
                R.dimen.margin_48);

        // sort by last modified time, newest first
        sortType = 5;
        allSelected = false;
        backingUp = false;
        selectedCount = 0;
        backedUpSize = 0L;
        totalSize = 0L;
        backupIndex = 0;
        backupCount = 0;
        searchKeyword = "";

        listView = (ScrollDetectableListView) findViewById(R.id.installed_app_lv);
        emptyView = (TextView) findViewById(R.id.select_file_empty);
        searchBoxLayout = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
        searchEdit = (EditText) findViewById(R.id.app_search_edit);
        searchDeleteButton = (ImageView) findViewById(R.id.app_search_delete);
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        fileCountText = (TextView) findViewById(R.id.file_count);
        actionOpenLayout = (LinearLayout) findViewById(R.id.action_open_layout);
        actionUninstallLayout = (LinearLayout) findViewById(R.id.action_uninstall_layout);
        actionBackupLayout = (LinearLayout) findViewById(R.id.action_backup_layout);
        actionUninstallLayout.setOnClickListener(this);
        actionBackupLayout.setOnClickListener(this);
        actionOpenLayout.setOnClickListener(this);
        // The sheet peeks at a fixed height and ignores touch and back-key events, which leaves
        // back handling to onKeyDown.
        bottomSheet = (BottomSheetLayout) findViewById(R.id.backup_bottom_sheet);
        bottomSheet.setPeekSheetTranslation(getResources().getDimensionPixelSize(R.dimen
                .backup_apps_bottomsheet_peek_height));
        bottomSheet.setIgnoreTouchEventAndBackKeyEvent(true);
        // Inflated with no parent, so the lookups below search inside the sheet layout, not the
        // activity layout.
        bottomSheetView = LayoutInflater.from(this).inflate(
                R.layout.apps_backup_bottom_sheet, null);
        backupProgressLayout =
                (LinearLayout) bottomSheetView.findViewById(R.id.backup_progress_layout);
        backupCompleteLayout =
                (LinearLayout) bottomSheetView.findViewById(R.id.backup_complete_layout);
        progressText = (TextView) bottomSheetView.findViewById(R.id.progress_text);
        progressBar = (SmoothProgressBar) bottomSheetView.findViewById(R.id.backup_progressbar);
        completeNumText = (TextView) bottomSheetView.findViewById(R.id.complete_num);
        backupPathText = (TextView) bottomSheetView.findViewById(R.id.backup_path_text);
        blankView = bottomSheetView.findViewById(R.id.blank_view);
        backupAdStyle = (GeelyNF) bottomSheetView.findViewById(R.id.backup_ad);
        backupAdStyle.clickView.setBackgroundResource(
                R.drawable.guide_start_btn_bg);
        backupViewButton = (TextView) bottomSheetView.findViewById(R.id.backup_view_btn);
        closeButton = (ImageView) bottomSheetView.findViewById(R.id.close_btn);
        initProgressLayout = (LinearLayout) findViewById(R.id.init_apk_progress_layout);

        // sortOrder must be set before the first query, since queryApps reads it.
        setSortOrder(sortType);
        Cursor cursor = queryInstalledApps();


        // The adapter is made only once here with the already sorted cursor; later loads only swap
        // its cursor.
        if (appsAdapter == null) {
            appsAdapter = new AppsAdapter(this, this, cursor);
        }
        headerView = LayoutInflater.from(this).inflate(
                R.layout.apps_manager_lv_headerview_layout, null, false);
        topAdStyle = (BydLTS) headerView.findViewById(R.id.top_list_ad);
        topAdStyle.findViewById(R.id.whirl_ad_action).setBackgroundColor(ContextCompat.getColor
                (this, R.color.theme_color_accent));
        topAdDivider = headerView.findViewById(R.id.top_list_ad_divider);
        // On Android versions before 4.4, addHeaderView must come before setAdapter.
        listView.addHeaderView(headerView);
        listView.setAdapter(appsAdapter);
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
        // Hides the list and shows the spinner until LoadAppsTask marks backed-up apps and brings
        // the list back.
        loadBackupList(false);

        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnKeyListener(new SearchKeyListener(this));
        searchDeleteButton.setOnClickListener(new SearchClearListener(this));
        listView.setOnTouchListener(new ListTouchListener(this));
        backupViewButton.setOnClickListener(new BackupViewClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Each ad slot gets its listener registered, then a load request.
        adManager = AdManager.getInstance(this);
        adManager.register(4, backupAdListener);
        adManager.load(4);
        adManager.register(12, topAdListener);
        adManager.load(12);
        // Enables the onEvent and onEventMainThread handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Clicks are ignored while nothing is selected. Uninstall and open act only when exactly one
     * app is selected, while backup takes every selected app.
     */
    @Override
    public void onClick(View view) {
        if (selectionManager.getSelectedApps().isEmpty()) {
            return;
        }
        switch (view.getId()) {
            case R.id.action_uninstall_layout:
                // With two apps selected, uninstall starts nothing and only clears the selection.
                if (selectionManager.selectedApps.size() == 1) {
                    AppManagerUtils.uninstallApp(this,
                            selectionManager.getSelectedApps().get(0).packageName);
                    EventTracker.trackEvent(this, "appsmanager", "uninstall");
                }
                clearSelection();
                break;
            case R.id.action_open_layout:
                if (selectionManager.selectedApps.size() == 1) {
                    AppManagerUtils.launchApp(this,
                            selectionManager.getSelectedApps().get(0).packageName);
                    EventTracker.trackEvent(this, "appsmanager", "open");
                }
                clearSelection();
                break;
            case R.id.action_backup_layout:
                // Must run before the selection is cleared, since startBackup reads the selected
                // apps.
                startBackup();
                clearSelection();
                break;
            default:
                break;
        }
        clearSelection();
    }

    /**
     * Posts message 3, resets the counters, sums the sizes and starts the backup at index 0. Two
     * apps of 10 MB and 5 MB give selectedCount 2, totalSize 15 MB and the tracked label
     * "backup(2)".
     */
    final void startBackup() {
        if (selectionManager.selectedApps.size() <= 0) {
            return;
        }

        List list = selectionManager.getSelectedApps();
        String numberLabel = "(" + String.valueOf(list.size()) + ")";

        uiHandler.sendMessage(uiHandler.obtainMessage(3));

        selectedCount = list.size();
        backupIndex = 0;
        backedUpSize = 0L;
        totalSize = 0L;
        for (int i = 0; i < selectedCount; i++) {
            totalSize += ((AppBean) list.get(i)).appSizeValue;
        }
        backupItem(list, 0);
        EventTracker.trackEvent(this, "appsmanager", "backup" + numberLabel);
    }

    /**
     * Empties the manager's selection, then posts refresh message 2.
     */
    public final void clearSelection() {
        selectionManager.clearSelection();
        requestRefresh();
    }

    /**
     * backup a item
     *
     * @param list  selected applications
     * @param index the index of selected applications
     */
    private void backupItem(List list, int index) {
        // An index inside the list starts a task for that AppBean, with a BackupItemListener that
        // carries the index and the list. An index equal to the size posts message 5, and a larger
        // one does nothing. With three apps, indices 0 to 2 start tasks and index 3 posts 5.
        AppBean bean = null;
        if (index < list.size()) {
            bean = (AppBean) list.get(index);
        }
        if (bean != null) {
            backupTask = new com.ralrobex.booster.security.battery.memory.appsmanager.BackupTask(this, bean
                    .apkPath,
                    bean.appName, bean.versionName, new BackupItemListener(this, index, list, bean));
            backupTask.execute(new Void[0]);
        }
        if (index == list.size()) {
            uiHandler.sendMessage(uiHandler.obtainMessage(5));
        }
    }

    /**
     * query the data of all installed applications from provider
     *
     * @return the cursor, or null if the query failed
     */
    final Cursor queryInstalledApps() {
        return queryApps("APP_IS_UNINSTALL = 0");
    }

    /**
     * Any exception from the provider is printed and null is returned, so every caller must accept
     * a null cursor.
     */
    private Cursor queryApps(String where) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(AppsProvider.CONTENT_URI, null, where, null,
                    sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * when sort type changed, sort order will be reset.
     *
     * @param _sortType sort type
     * @return returns sort string
     */
    final String setSortOrder(int _sortType) {
        // Each call rebuilds the clause from the APP_TYPE prefix; 3 gives "APP_TYPE ASC,
        // APP_SIZE_VALUE DESC ".
        sortOrder = "APP_TYPE ASC, ";
        switch (_sortType) {
            case 0:
                sortOrder = sortOrder + "APP_NAME  COLLATE LOCALIZED ASC ";
                break;
            case 1:
                sortOrder = sortOrder + "APP_NAME  COLLATE LOCALIZED DESC ";
                break;
            case 2:
                sortOrder = sortOrder + "APP_SIZE_VALUE ASC ";
                break;
            case 3:
                sortOrder = sortOrder + "APP_SIZE_VALUE DESC ";
                break;
            case 4:
                sortOrder = sortOrder + "APP_LAST_MODI_VALUE ASC ";
                break;
            case 5:
                sortOrder = sortOrder + "APP_LAST_MODI_VALUE DESC ";
                break;
            default:
                break;
        }
        return sortOrder;
    }

    /**
     * Re-queries every installed app with the current sortOrder and no keyword.
     * CursorAdapter.changeCursor closes the cursor it replaces.
     */
    public final void reloadCursor() {
        Cursor cursor = queryInstalledApps();
        if (appsAdapter != null) {
            appsAdapter.changeCursor(cursor);
            appsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the sheet to its progress layout, drops the selection and hides the list behind the
     * spinner. With isReload true, the cursor is cleared and AppListManager is rebuilt on a new
     * cached thread pool, and AppsLoadedListener is added to its listeners. Otherwise LoadAppsTask
     * re-reads the backups and the installed apps.
     */
    public final void loadBackupList(boolean isReload) {
        backupProgressLayout.setVisibility(View.VISIBLE);
        backupCompleteLayout.setVisibility(View.GONE);
        searchBoxLayout.setVisibility(View.GONE);
        // Shows Cancel while a backup is running and the view-backups label otherwise.
        backupViewButton.setText(backingUp ? R.string.cancel : R.string
                .backup_view);
        backupAdStyle.setVisibility(View.GONE);
        blankView.setVisibility(View.VISIBLE);
        selectionManager.clearSelection();
        totalSize = 0L;
        listView.setVisibility(View.GONE);
        initProgressLayout.setVisibility(View.VISIBLE);
        if (isReload) {
            // A null cursor empties the list until the rebuild reports back.
            appsAdapter.changeCursor(null);
            AppListManager appsModel = AppListManager.getInstance(this);
            AppsLoadedListener listener = new AppsLoadedListener(this);
            appsModel.listeners.add(listener);
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.execute(new RebuildRunnable(appsModel));
        } else {
            loadAppsTask = new LoadAppsTask(this);
            loadAppsTask.execute(new Void[0]);
            appsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * All four AppSelectionManager callbacks just post refresh message 2.
     */
    @Override
    public final void onItemAdded() {
        requestRefresh();
    }

    @Override
    public final void onItemRemoved() {
        requestRefresh();
    }

    @Override
    public final void onItemsSelected() {
        requestRefresh();
    }

    @Override
    public final void onSelectionCleared() {
        requestRefresh();
    }

    private void requestRefresh() {
        uiHandler.sendMessage(uiHandler.obtainMessage(2));
    }

    /**
     * The cancel button is wired to CancelBackupListener and the OK button to
     * ConfirmCancelListener.
     */
    final void showCancelBackupDialog() {
        cancelDialog = DialogHelper.showDialog(this,
                null,
                getString(R.string.cancel_backup_dialog_msg),
                R.string.cancel,
                new CancelBackupListener(this),
                R.string.ok,
                new ConfirmCancelListener(this));
    }

    /**
     * Back is handled in order: an open sheet first, then selection mode, and only then the
     * default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomSheet.isSheetShowing()) {
                // During a backup, back opens the confirm dialog; otherwise it closes the sheet
                // and reloads the list.
                if (backingUp) {
                    showCancelBackupDialog();
                } else {
                    bottomSheet.dismissSheet();
                    loadBackupList(false);
                }
                return true;
            }
            // In selection mode, back clears the selection and the size sum and does not leave the
            // activity.
            if (selectionMode) {
                clearSelection();
                totalSize = 0L;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs every visit, including the return from uninstall or backup history.
        EventTracker.trackEvent(this, "appsmanager", "null");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps_manager_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem selectAll = menu.findItem(R.id.menu_backup_select_all);
        if (selectAll != null) {
            // Shows Unselect all after a select-all and Select all otherwise.
            selectAll.setTitle(allSelected ? R.string.unselect_all : R.string.select_all);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        // While the sheet shows, each menu item returns false and does nothing; otherwise each
        // handled item still falls through to super.
        if (bottomSheet.isSheetShowing()) {
            retVal = false;
        } else {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                finish();
            } else if (itemId == R.id.menu_backup_hitsory) {
                Intent intent = new Intent(this, AppsBackupHistoryActivity.class);
                startActivity(intent);
            } else if (itemId == R.id.menu_backup_refresh) {
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }
                loadBackupList(true);
            } else if (itemId == R.id.menu_backup_select_all) {
                selectAll();
            } else if (itemId == R.id.menu_backup_sort) {
                SortDialog dialog = new SortDialog(this, new SortSelectListener(this));
                dialog.dialog.setContentView(dialog.contentView);
                dialog.dialog.show();
                Window window = dialog.dialog.getWindow();
                // The sort dialog is four fifths of the screen width: 1080 px gives 864 px.
                window.setLayout(dialog.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Toggles between all selected and none. Selecting reads every row of the current adapter
     * cursor into AppBeans, so after a search only the matching apps are chosen, and sums their
     * sizes: rows of 1, 2 and 3 MB give totalSize 6 MB.
     */
    private void selectAll() {
        selectionMode = true;
        allSelected = !allSelected;

        if (allSelected) {
            List applist = new ArrayList();
            Cursor cursor = appsAdapter.getCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppBean appItem = new AppBean();
                    String app_name = cursor.getString(
                            cursor.getColumnIndexOrThrow("APP_NAME"));
                    String version = cursor.getString(
                            cursor.getColumnIndexOrThrow("APP_VERSION"));
                    long size = cursor.getLong(
                            cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
                    String apk_path = cursor.getString(
                            cursor.getColumnIndexOrThrow("APP_APK_PATH"));
                    String pkg = cursor.getString(
                            cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    int app_type = cursor.getInt(
                            cursor.getColumnIndexOrThrow("APP_TYPE"));
                    appItem.appName = app_name;
                    appItem.versionName = version;
                    appItem.appSizeValue = size;
                    appItem.apkPath = apk_path;
                    appItem.packageName = pkg;
                    appItem.appType = app_type;
                    applist.add(appItem);
                } while (cursor.moveToNext());
            }
            selectionManager.selectApps(applist);
            totalSize = 0L;
            for (int i = 0; i < applist.size(); i++) {
                totalSize += ((AppBean) applist.get(i)).appSizeValue;
            }
        } else {
            selectionMode = false;
            selectionManager.clearSelection();
            totalSize = 0L;
        }

        appsAdapter.notifyDataSetChanged();
    }

    /**
     * update the selected/unselected status
     *
     * @param view view
     * @param pkg  the package name
     */
    final void updateCheckbox(View view, String pkg) {
        // Rows whose tag is not an AppViewHolder, such as the ad header, are left unchanged.
        if (!(view.getTag() instanceof AppViewHolder)) {
            return;
        }

        AppViewHolder tag = (AppViewHolder) view.getTag();
        // Outside selection mode the checkbox is hidden and the more icon comes back.
        if (selectionMode) {
            tag.moreView.setVisibility(View.GONE);
            tag.checkbox.setVisibility(View.VISIBLE);
            // A row with no name text always shows the unselected checkbox.
            if (tag.nameText == null || selectionManager == null ||
                    !selectionManager.isSelected(pkg)) {
                tag.checkbox.setImageResource(R.drawable.checkbox_normal);
            } else {
                tag.checkbox.setImageResource(R.drawable.checkbox_selected);
            }
        } else {
            tag.moreView.setVisibility(View.VISIBLE);
            tag.checkbox.setVisibility(View.GONE);
        }
    }

    /**
     * when it is checked in preview mode
     *
     * @param appName    application name
     * @param version    version
     * @param size       size
     * @param apkPath    apk path
     * @param packageStr package name
     * @param appType    application type
     */
    public final void onAppChecked(String appName, String version,
                                   long size, String apkPath,
                                   String packageStr, int appType) {
        // Nothing happens before the selection manager exists.
        if (selectionManager == null) {
            return;
        }

        if (selectionMode) {
            AppBean bean = buildAppBean(
                    appName, version, size, apkPath, packageStr, appType);
            // A true result from toggleSelection adds the size and a false one subtracts it:
            // totalSize 5 MB with a 2 MB app turning true gives 7 MB.
            if (selectionManager.toggleSelection(bean)) {
                totalSize += size;
            } else {
                totalSize -= size;
            }
            appsAdapter.notifyDataSetChanged();
        } else {
            AppBean bean = buildAppBean(
                    appName, version, size, apkPath, packageStr, appType);
            selectionMode = false;
            selectionManager.toggleSelection(bean);
        }
    }

    /**
     * Copies the six row values into a new AppBean, the same fields selectAll reads from the
     * cursor.
     */
    static AppBean buildAppBean(String appName, String version,
                                long size, String apkPath, String packageStr,
                                int appType) {
        AppBean bean = new AppBean();
        bean.appName = appName;
        bean.versionName = version;
        bean.appSizeValue = size;
        bean.apkPath = apkPath;
        bean.packageName = packageStr;
        bean.appType = appType;
        return bean;
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending load, removes both ad listeners and slots, and unregisters from the
        // bus, since EventBus keeps each subscriber until it is unregistered.
        super.onDestroy();
        if (selectionManager != null) {
            selectionManager.selectedApps.clear();
        }
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
        }
        if (adManager != null) {
            adManager.unregister(4, backupAdListener);
            adManager.unregister(4);
            adManager.unregister(12, topAdListener);
            adManager.unregister(12);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread; reloading refreshes which rows count as backed
     * up.
     */
    public void onEventMainThread(BackupsClearedEvent event) {
        this.loadBackupList(false);
    }

    /**
     * new Handler() binds to the posting thread's Looper, so this event must be posted on a thread
     * that has one; the refresh runs 300 ms later.
     */
    public void onEvent(AppAddedEvent event) {
        if (event != null) {
            new Handler().postDelayed(new RefreshRunnable(this), 300L);
        }
    }

    public void onEvent(AppRemovedEvent event) {
        if (event != null) {
            // Same 300 ms delay as for an added app, but runs ReloadRunnable.
            new Handler().postDelayed(new ReloadRunnable(this), 300L);
        }
    }

    /**
     * An empty or null keyword lists every installed app (APP_IS_UNINSTALL = 0). The result
     * replaces the adapter cursor only when it has rows. An empty or failed query shows the empty
     * view and keeps the previous cursor; an empty one is closed. Example: "it's" becomes
     * APP_NAME LIKE '%it''s%'.
     */
    static void searchApps(AppsManagerActivity activity, String keyword) {
        String where = "APP_IS_UNINSTALL = 0";
        if (!TextUtils.isEmpty(keyword)) {
            // quotes are doubled so that the keyword stays inside the SQL string literal
            where = "(APP_IS_UNINSTALL = 0) AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
        }
        // Nothing happens before the adapter exists.
        if (activity.appsAdapter != null) {
            Cursor cursor = activity.queryApps(where);
            if (cursor != null && cursor.getCount() > 0) {
                activity.appsAdapter.changeCursor(cursor);
                activity.appsAdapter.notifyDataSetChanged();
                activity.emptyView.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null ad or a null native ad hides the header, its divider and the ad view. Otherwise the
     * title, the call-to-action and the icon (loaded through Picasso) are filled in and the ad is
     * reported twice for slot 12. The ad must be a FacebookLoadedAd or the cast throws
     * ClassCastException.
     */
    static void showTopAd(AppsManagerActivity activity, LoadedAd ad) {
        if (ad != null) {
            NativeAd nativeAd = ((FacebookLoadedAd) ad).getNativeAd();
            if (nativeAd != null) {
                activity.headerView.setVisibility(View.VISIBLE);
                activity.topAdDivider.setVisibility(View.VISIBLE);
                activity.topAdStyle.setVisibility(View.VISIBLE);
                BydLTS adStyle = activity.topAdStyle;
                String placementId = ad.getPlacementId();
                RelativeLayout root = (RelativeLayout) adStyle.findViewById(com.fw.basemodules.R.id.root);
                TextView titleView = (TextView) adStyle.findViewById(com.fw.basemodules.R.id.whirl_ad_title);
                ImageView iconView = (ImageView) adStyle.findViewById(com.fw.basemodules.R.id.whirl_ad_icon);
                TextView actionView = (TextView) adStyle.findViewById(com.fw.basemodules.R.id.whirl_ad_action);
                if (nativeAd.getAdIcon() != null) {
                    Picasso.with(adStyle.getContext()).load(nativeAd.getAdIcon().getUrl()).into(iconView, null);
                }
                titleView.setText(nativeAd.getAdTitle());
                actionView.setText(nativeAd.getAdCallToAction());
                // Drops any earlier view binding of this native ad before its root layout takes
                // clicks.
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(root);
                AdReporter.report(adStyle.getContext(), nativeAd, placementId, 12, 1);
                AdReporter.report(adStyle.getContext(), nativeAd, placementId, 12);
            } else {
                activity.headerView.setVisibility(View.GONE);
                activity.topAdDivider.setVisibility(View.GONE);
                activity.topAdStyle.setVisibility(View.GONE);
            }
        } else {
            activity.headerView.setVisibility(View.GONE);
            activity.topAdDivider.setVisibility(View.GONE);
            activity.topAdStyle.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the packageName:version keys of the backed-up apps, newest first, then lists the
     * installed apps in the current order so rows can mark their backups.
     */
    static final class LoadAppsTask extends BackgroundTask<List<String>> {
        final AppsManagerActivity activity;

        LoadAppsTask(AppsManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<String> doInBackground() {
            List<String> keys = new ArrayList<>();
            Cursor cursor = activity.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, "", null, "_id DESC");
            if (cursor != null) {
                // On an empty cursor isAfterLast is already true, so the loop is skipped and an
                // empty list comes back.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    keys.add(cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME")) + ":"
                            + cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return keys;
        }

        @Override
        protected void onPostExecute(List<String> keys) {
            // Runs on the main thread; the key set is fully replaced, not merged.
            activity.backedUpKeys.clear();
            activity.backedUpKeys.addAll(keys);
            // The sort order is applied again before the query, so the order the user picked
            // survives the reload.
            activity.setSortOrder(activity.sortType);
            Cursor cursor = activity.queryInstalledApps();
            if (activity.appsAdapter == null) {
                activity.appsAdapter = new AppsAdapter(activity, activity, cursor);
            } else {
                activity.appsAdapter.changeCursor(cursor);
            }
            // Only the first load after loadBackupList swaps the spinner for the list.
            if (activity.initProgressLayout.getVisibility() == View.VISIBLE) {
                activity.initProgressLayout.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                activity.searchBoxLayout.setVisibility(View.VISIBLE);
            }
            activity.appsAdapter.notifyDataSetChanged();
        }
    }

    /** Filters the list as the search text changes; the clear button shows only with text. */
    static final class SearchTextWatcher implements TextWatcher {
        final AppsManagerActivity activity;

        SearchTextWatcher(AppsManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE keeps the clear button's space in the layout, so the text field does not
            // shift as it appears.
            activity.searchDeleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit runs a synchronous provider query on the main thread.
            searchApps(activity, activity.searchEdit.getText().toString());
        }
    }

    /** Enter filters the list and hides the keyboard. */
    static final class SearchKeyListener implements View.OnKeyListener {
        final AppsManagerActivity activity;

        SearchKeyListener(AppsManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the down event of Enter counts; returning true keeps the EditText from handling
            // the key as well.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                searchApps(activity, activity.searchEdit.getText().toString());
                BoosterUtils.hideKeyboard(activity);
                return true;
            }
            return false;
        }
    }

    /** Clears the search and lists every app again. */
    static final class SearchClearListener implements View.OnClickListener {
        final AppsManagerActivity activity;

        SearchClearListener(AppsManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // setText("") fires afterTextChanged, so searchApps runs again with an empty keyword
            // after this reload.
            activity.reloadCursor();
            activity.searchDeleteButton.setVisibility(View.GONE);
            activity.searchEdit.setText("");
        }
    }

    /** Closes the backup sheet and reloads the list. */
    static final class CloseClickListener implements View.OnClickListener {
        final AppsManagerActivity activity;

        CloseClickListener(AppsManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Same result as back when no backup is running: the sheet closes and the list
            // reloads.
            activity.bottomSheet.dismissSheet();
            activity.loadBackupList(false);
        }
    }
}
