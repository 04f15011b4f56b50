/*
 * Lists the installed apps from a content provider in a cursor-backed list, lets the user select
 * one or many of them, and opens, uninstalls or backs up that selection. Selection changes come in
 * through the selection listener callbacks, which post message 2 to MessageHandler. That message
 * either shows a one-app operation dialog or updates the bottom action bar. A backup runs one
 * BackupTask at a time, and each task's result starts the next one, while messages 3, 4 and 5 open
 * the bottom sheet, update its progress and show the summary on the handler's thread. A
 * BackupListLoader fills backedUpKeys from the backup provider, and the adapter uses those keys to
 * mark rows that are already backed up; resetState reruns that loader, optionally after an
 * app-list rebuild.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.MotionEvent;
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
import com.ralrobex.booster.security.battery.memory.activity.AppsBackupHistoryActivity;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.ralrobex.booster.security.battery.memory.event.AppAddedEvent;
import com.ralrobex.booster.security.battery.memory.event.AppRemovedEvent;
import com.ralrobex.booster.security.battery.memory.event.BackupsClearedEvent;
import com.ralrobex.booster.security.battery.memory.model.AppListManager;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;
import com.ralrobex.booster.security.battery.memory.model.RebuildRunnable;
import com.ralrobex.booster.security.battery.memory.util.AdLoadTask;
import com.ralrobex.booster.security.battery.memory.util.BackgroundTask;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.DialogHelper;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.ShowCountPrefs;
import com.ralrobex.booster.security.battery.memory.traffic.GeelyNF;
import com.ralrobex.booster.security.battery.memory.traffic.ScrollDetectableListView;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.ConfirmDialog;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.SortDialog;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.appsmanager.BackupTask;
import com.ralrobex.booster.security.battery.memory.d.AppSelectionManager;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.fw.basemodules.ad.status.AdResult;
import com.fw.basemodules.ad.nativead.AdItem;
import com.fw.basemodules.ad.nativead.AdLoadListener;
import com.fw.basemodules.ad.nativead.NativeAdWrapper;
import com.fw.basemodules.ad.report.AdReporter;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.data.AdData;
import com.fw.basemodules.ad.loader.callback.AdCallback;
import com.fw.basemodules.ad.loader.result.AdSuccess;
import com.fw.basemodules.ad.traffic.BydLTS;
import com.fw.basemodules.event.AchievementEvent;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Activity that is both the click target for the three action-bar buttons and the
 * AppSelectionManager listener, so every selection change funnels into the same message-2 refresh.
 */
public class BearMg extends BaseActivity
		implements View.OnClickListener, AppSelectionManager.SelectionListener {
	TextView backupPathText;
	AppSelectionManager selection;
	BackupTask backupTask;
	AdLoadTask adLoadTask;
	ConfirmDialog confirmDialog;
	ScrollDetectableListView listView;
	AppListAdapter adapter;
	private MessageHandler handler;
	private BackupListLoader loadTask;
	/**
	 * Keys of the form "packageName:versionName", one per backup row; BackupListLoader clears and
	 * refills the set, and bindView reads it to show the backed-up badge.
	 */
	private HashSet<String> backedUpKeys;
	private Toolbar toolbar;
	TextView emptyView;
	private RelativeLayout searchBox;
	EditText searchEdit;
	ImageView searchDelete;
	private LinearLayout progressLayout;
	private ImageView closeButton;
	View blankView;
	private ViewGroup bannerContainer;
	private int searchBoxHeight;
	private int marginSize;
	private BydLTS topAd;
	private View topAdLayout;
	private View topAdDivider;
	private AdLoader adLoader;
	BottomSheetLayout bottomSheet;
	View sheetView;
	LinearLayout actionLayout;
	LinearLayout openLayout;
	LinearLayout uninstallLayout;
	LinearLayout backupLayout;
	TextView fileCount;
	LinearLayout backupProgressLayout;
	LinearLayout backupCompleteLayout;
	TextView progressText;
	TextView backupViewButton;
	SmoothProgressBar progressBar;
	GeelyNF backupAd;
	TextView completeCount;
	/**
	 * Index from 0 to 5 passed to applySortOrder; onCreate starts at 5 and the sort dialog
	 * overwrites it, so BackupListLoader reapplies the user's choice on each reload.
	 */
	public int sortMode;
	private int peekHeight;
	/**
	 * Counters for the current backup run: successful tasks, the 1-based index of the app now
	 * running, and the number of apps in the run.
	 */
	int successCount;
	int currentIndex;
	int totalCount;
	String currentAppName;
	/**
	 * Sum of appSizeValue over the selected apps; it is shown in the action bar and is the
	 * denominator for backup progress, so every add or remove of a selection adjusts it.
	 */
	long totalSize;
	/**
	 * Bytes reported so far by the running backups, added to in onProgress and reset at the start
	 * of each run.
	 */
	long backedUpSize;
	boolean allSelected;
	/**
	 * True from message 3 until message 5 or a confirmed cancel; while true, the sheet button,
	 * back key and sheet dismissal ask to cancel instead of closing.
	 */
	boolean backupInProgress;
	/**
	 * Multi-select mode; while false, a single selected app opens the operation dialog instead of
	 * the action bar.
	 */
	boolean selectionMode;
	/**
	 * ORDER BY clause for every app query; it always starts with APP_TYPE ASC, so apps are grouped
	 * by type before the chosen key.
	 */
	String sortOrder;
	/**
	 * Callbacks for the header banner loader; only a ready result or non-null loaded data shows
	 * the banner, and failures leave the header as it is.
	 */
	private AdCallback adListener = new AdCallback() {

		@Override
		public final void onLoadStarted() {
		}

		@Override
		public final void onLoadFailed(int code, String message, String extra) {
		}

		// Shows the container and ad view, with the ad's action button as the single click view;
		// the header layout and divider appear only when show reports success.
		private void showBanner() {
			bannerContainer.setVisibility(View.VISIBLE);
			topAd.setVisibility(View.VISIBLE);
			List<View> clickViews = new ArrayList<>();
			clickViews.add(topAd.findViewById(R.id.whirl_ad_action));
			if (adLoader.show(bannerContainer, clickViews, null)) {
				topAdLayout.setVisibility(View.VISIBLE);
				topAdDivider.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public final void onAdReady(AdSuccess success) {
			showBanner();
		}

		@Override
		public final void onAdLoaded(AdData addata) {
			if (addata != null) {
				showBanner();
			}
		}

		@Override
		public final void onAdClicked() {
		}

		@Override
		public final void onAdClosed() {
		}
	};
	/**
	 * Forwards both first loads and refreshes to bindTopAd, so a refresh rebinds the same header
	 * view in place.
	 */
	private AdLoadListener nativeAdListener = new AdLoadListener() {

		@Override
		public final void onFailed(AdResult result) {
		}

		@Override
		public final void onLoaded(AdItem item) {
			bindTopAd(item);
		}

		@Override
		public final void onRefreshed(AdItem item) {
			bindTopAd(item);
		}

		@Override
		public final void onFinished() {
		}
	};

	/**
	 * Default ordering matches applySortOrder(0), by name ascending; onCreate replaces it with
	 * mode 5 before the first query.
	 */
	public BearMg() {
		sortMode = 0;
		peekHeight = 0;
		successCount = 0;
		currentIndex = 0;
		totalCount = 0;
		currentAppName = "";
		totalSize = 0L;
		backedUpSize = 0L;
		allSelected = false;
		backupInProgress = false;
		selectionMode = false;
		sortOrder = "APP_TYPE ASC, APP_NAME  COLLATE LOCALIZED ASC ";
	}

	/**
	 * Order matters: the handler and selection manager exist before any view can post messages,
	 * the views are found before resetState touches them, and the header is added before
	 * setAdapter, which older ListView versions require.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		boolean xlargeScreen;
		// Only screens in the large or xlarge size class may rotate; all others are locked to
		// portrait.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			xlargeScreen = true;
		else
			xlargeScreen = false;
		boolean largeScreen = false;
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			largeScreen = true;
		boolean isTablet = false;
		if (xlargeScreen || largeScreen)
			isTablet = true;
		if (!isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_apps_manager);
		handler = new MessageHandler(this);
		selection = new AppSelectionManager(this);
		backedUpKeys = new HashSet<String>();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		setTitle(getString(R.string.apps_manager));
		searchBoxHeight = getResources().getDimensionPixelSize(R.dimen.search_box_layout_height);
		peekHeight = getResources().getDimensionPixelSize(R.dimen.margin_48);
		marginSize = getResources().getDimensionPixelSize(R.dimen.margin_48);
		// Mode 5 sorts newest APP_LAST_MODI_VALUE first within each app type.
		sortMode = 5;
		allSelected = false;
		backupInProgress = false;
		totalCount = 0;
		totalSize = 0L;
		backedUpSize = 0L;
		successCount = 0;
		currentIndex = 0;
		currentAppName = "";
		listView = (ScrollDetectableListView) findViewById(R.id.installed_app_lv);
		emptyView = (TextView) findViewById(R.id.select_file_empty);
		searchBox = (RelativeLayout) findViewById(R.id.apk_search_box_layout);
		searchEdit = (EditText) findViewById(R.id.app_search_edit);
		searchDelete = (ImageView) findViewById(R.id.app_search_delete);
		actionLayout = (LinearLayout) findViewById(R.id.action_layout);
		fileCount = (TextView) findViewById(R.id.file_count);
		openLayout = (LinearLayout) findViewById(R.id.action_open_layout);
		uninstallLayout = (LinearLayout) findViewById(R.id.action_uninstall_layout);
		backupLayout = (LinearLayout) findViewById(R.id.action_backup_layout);
		uninstallLayout.setOnClickListener(this);
		backupLayout.setOnClickListener(this);
		openLayout.setOnClickListener(this);
		bottomSheet = (BottomSheetLayout) findViewById(R.id.backup_bottom_sheet);
		bottomSheet.setPeekSheetTranslation(getResources()
				.getDimensionPixelSize(R.dimen.backup_apps_bottomsheet_peek_height));
		// The sheet ignores touches and the back key while a backup runs; message 5 turns this off
		// again.
		bottomSheet.setIgnoreTouchEventAndBackKeyEvent(true);
		// Inflated without a parent; it is attached only when message 3 calls showWithSheetView.
		sheetView = LayoutInflater.from(this).inflate(R.layout.apps_backup_bottom_sheet, null);
		backupProgressLayout = (LinearLayout) sheetView.findViewById(R.id.backup_progress_layout);
		backupCompleteLayout = (LinearLayout) sheetView.findViewById(R.id.backup_complete_layout);
		progressText = (TextView) sheetView.findViewById(R.id.progress_text);
		progressBar = (SmoothProgressBar) sheetView.findViewById(R.id.backup_progressbar);
		completeCount = (TextView) sheetView.findViewById(R.id.complete_num);
		backupPathText = (TextView) sheetView.findViewById(R.id.backup_path_text);
		blankView = sheetView.findViewById(R.id.blank_view);
		backupAd = (GeelyNF) sheetView.findViewById(R.id.backup_ad);
		backupViewButton = (TextView) sheetView.findViewById(R.id.backup_view_btn);
		closeButton = (ImageView) sheetView.findViewById(R.id.close_btn);
		progressLayout = (LinearLayout) findViewById(R.id.init_apk_progress_layout);
		// The sort order is set before the first query, so the initial cursor already uses mode 5.
		applySortOrder(sortMode);
		Cursor cursor = queryInstalledApps();
		if (adapter == null)
			adapter = new AppListAdapter(this, cursor);
		topAdLayout = LayoutInflater.from(this).inflate(R.layout.apps_manager_lv_headerview_layout, null, false);
		topAd = (BydLTS) topAdLayout.findViewById(R.id.top_list_ad);
		bannerContainer = (ViewGroup) topAdLayout.findViewById(R.id.banner_container);
		topAd.findViewById(R.id.whirl_ad_action).setBackgroundColor(
				android.support.v4.content.ContextCompat.getColor(this, R.color.theme_color_accent));
		topAdDivider = topAdLayout.findViewById(R.id.top_list_ad_divider);
		listView.addHeaderView(topAdLayout);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(null);
		listView.setOnItemLongClickListener(null);
		// Hides the list and shows the progress layout until BackupListLoader finishes; that
		// loader then reveals the list and the search box.
		resetState(false);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public final void beforeTextChanged(CharSequence charsequence,
												int i, int j, int k) {
			}

			@Override
			public final void onTextChanged(CharSequence charsequence, int i,
											int j, int k) {
				// The delete icon shows only while the box has text.
				if (charsequence.length() > 0)
					searchDelete.setVisibility(View.VISIBLE);
				else
					searchDelete.setVisibility(View.INVISIBLE);
			}

			@Override
			public final void afterTextChanged(Editable editable) {
				// Every edit requeries through filterApps, so each typed character runs one
				// provider query.
				filterApps(searchEdit.getText().toString());
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public final boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only the Enter key-down is consumed; other keys, and the Enter key-up, return
				// false and reach the field's default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (searchEdit != null) {
						String s = searchEdit.getText().toString();
						filterApps(s);
						BoosterUtils.hideKeyboard(BearMg.this);
					}
					return true;
				} else {
					return false;
				}
			}
		});
		searchDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// setText("") below fires afterTextChanged, which calls filterApps(""); that
				// queries the installed apps again and brings the list back if the empty view was
				// showing.
				refreshAppList();
				searchDelete.setVisibility(View.GONE);
				searchEdit.setText("");
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View view, MotionEvent motionevent) {
				// Returns false so the list still scrolls and gets clicks after the keyboard is
				// hidden.
				BoosterUtils.hideKeyboard(BearMg.this);
				return false;
			}
		});
		backupViewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// The same button cancels during a backup and opens the backup history afterwards.
				if (backupInProgress) {
					showCancelBackupDialog();
				} else {
					Intent intent = new Intent(BearMg.this, AppsBackupHistoryActivity.class);
					startActivity(intent);
					bottomSheet.dismissSheet();
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				bottomSheet.dismissSheet();
				resetState(false);
			}
		});
		if (bannerContainer.getVisibility() == View.GONE)
			bannerContainer.setVisibility(View.VISIBLE);
		// The listener is set before load so the header banner callbacks reach adListener; a load
		// gives up after 15000 ms.
		adLoader = new AdLoader(getApplicationContext(), 12);
		adLoader.timeout = 15000L;
		adLoader.listener = adListener;
		adLoader.load();
		// Needed for the backup and app-change events below; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View view) {
		// With nothing selected, the buttons do nothing.
		if (selection.getSelectedApps().isEmpty())
			return;
		switch (view.getId()) {
		case R.id.action_open_layout:
			// Open and uninstall act only when exactly one app is selected; with more, the click
			// just clears the selection.
			if (selection.selectedApps.size() == 1) {
				AppManagerUtils.launchApp(this,
						((AppBean) selection.getSelectedApps().get(0)).packageName);
				EventTracker.trackEvent(this, "appsmanager", "open");
			}
			clearSelection();
			break;
		case R.id.action_uninstall_layout:
			if (selection.selectedApps.size() == 1) {
				AppManagerUtils.uninstallApp(this,
						((AppBean) selection.getSelectedApps().get(0)).packageName);
				EventTracker.trackEvent(this, "appsmanager", "uninstall");
			}
			clearSelection();
			break;
		case R.id.action_backup_layout:
			// startBackup runs before clearSelection, so it reads the selection while it is still
			// filled.
			startBackup();
			clearSelection();
			break;
		default:
			break;
		}
		clearSelection();
	}

	/**
	 * Does nothing if no app is selected. It starts the sheet ad load, posts message 3, and then
	 * starts the chain. Handler messages are processed in order, so the sheet is set up before any
	 * progress message from the tasks. For example, apps of 10 MB and 30 MB give totalSize 40 MB,
	 * and 10 MB of progress then shows 25%.
	 */
	final void startBackup() {
		if (selection.selectedApps.size() > 0) {
			adLoadTask = new AdLoadTask(this, 31, new AdLoadTask.AdLoadCallback() {

				@Override
				public final void onAdLoaded(AdData addata) {
					if (addata != null) {
						// Type 1 is shown by a fresh loader with no views. Type 2 is bound to
						// backupAd, and the sheet expands to make room. Any other type returns
						// before recordShow, so it is not counted.
						if (addata.type == 1) {
							new AdLoader(getApplicationContext(), 31).show(null, null, null);
						} else if (addata.type == 2) {
							List<View> clickViews = new ArrayList<>();
							clickViews.add(backupAd.clickView);
							new AdLoader(backupAd.getContext(), 31).show(backupAd.adItem, clickViews, null);
							blankView.setVisibility(View.GONE);
							backupAd.setVisibility(View.VISIBLE);
							if (bottomSheet.isSheetShowing())
								bottomSheet.expandSheet();
						} else {
							return;
						}
						ShowCountPrefs.recordShow(getApplicationContext(), 31);
					}
				}

				@Override
				public final void onAdFailed() {
					// On failure the blank spacer keeps the sheet's layout in place of the ad.
					blankView.setVisibility(View.VISIBLE);
					backupAd.setVisibility(View.GONE);
				}
			}, false);
			adLoadTask.execute(new Void[0]);
			List list = selection.getSelectedApps();
			// The event label gets the selection count, for example "backup(3)" for three apps.
			String s = (new StringBuilder("(")).append(list.size()).append(")").toString();
			handler.sendMessage(handler.obtainMessage(3));
			totalCount = list.size();
			successCount = 0;
			backedUpSize = 0L;
			totalSize = 0L;
			for (int k = 0; k < totalCount; k++)
				totalSize = totalSize + ((AppBean) list.get(k)).appSizeValue;

			backupAppAt(list, 0);
			EventTracker.trackEvent(this, "appsmanager", (new StringBuilder("backup")).append(s).toString());
		}
	}

	/**
	 * Clears the selection and posts message 2; with an empty selection, that message hides the
	 * action bar and resets allSelected and selectionMode.
	 */
	public final void clearSelection() {
		selection.clearSelection();
		sendRefreshMessage();
	}

	/**
	 * Backs up apps[index], and each result calls back in with index + 1, so tasks run one after
	 * another and never overlap. A failed result only skips the success count, and the chain goes
	 * on. With two apps, index 0 and then index 1 each run a task, and the call with index 2 finds
	 * no bean and posts message 5 to show the summary.
	 */
	private void backupAppAt(final List<AppBean> apps, final int index) {
		AppBean appbean;
		if (index < apps.size())
			appbean = apps.get(index);
		else
			appbean = null;
		if (appbean != null) {
			final AppBean current = appbean;
			backupTask = new BackupTask(this, appbean.apkPath, appbean.appName, appbean.versionName,
					new BackupTask.BackupListener() {

						@Override
						public final void onStart() {
							// Stored as 1-based so progress reads "1/2" for the first of two apps.
							currentIndex = index + 1;
							currentAppName = ((AppBean) apps.get(index)).appName;
						}

						@Override
						public final void onResult(int result, File file) {
							if (result == BackupTask.RESULT_SUCCESS) {
								// On success the bean's apkPath is replaced with the backup file's
								// path.
								current.apkPath = file.getAbsolutePath();
								successCount = successCount + 1;
							}
							backupTask = null;
							backupAppAt(apps, index + 1);
						}

						@Override
						public final void onProgress(long bytes) {
							// Each reported value is added to the total, so it is handled as a
							// byte delta rather than a running total.
							backedUpSize = backedUpSize + bytes;
							handler.sendMessage(handler.obtainMessage(4));
						}
					});
			backupTask.execute(new Void[0]);
		}
		if (index == apps.size())
			handler.sendMessage(handler.obtainMessage(5));
	}

	private Cursor queryInstalledApps() {
		// Excludes rows flagged as uninstalled; it uses the current sortOrder field.
		return queryApps("APP_IS_UNINSTALL = 0");
	}

	/**
	 * Any provider exception is printed and yields null; filterApps checks for null, and the
	 * adapter's changeCursor accepts null as an empty list.
	 */
	private Cursor queryApps(String where) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(AppsProvider.CONTENT_URI, null, where, null, sortOrder);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Rebuilds the clause from the type prefix on every call, so modes never accumulate. For
	 * example, mode 3 gives "APP_TYPE ASC, APP_SIZE_VALUE DESC ". The result is also stored in
	 * sortOrder, which the queries read; callers here ignore the return value.
	 */
	final String applySortOrder(int mode) {
		sortOrder = "APP_TYPE ASC, ";
		switch (mode) {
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
	 * Requeries with the current order but without the search keyword, so any filter is dropped.
	 * changeCursor closes the previous cursor.
	 */
	public final void refreshAppList() {
		Cursor cursor = queryInstalledApps();
		if (adapter != null) {
			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Puts the sheet back in its progress layout, clears the selection and size, and hides the
	 * list behind the progress layout until BackupListLoader completes. With needScan, the adapter
	 * is emptied and the app list is rebuilt on a background pool, and the loader starts only when
	 * the manager reports a change. Without it, the loader starts at once.
	 */
	public final void resetState(boolean needScan) {
		backupProgressLayout.setVisibility(View.VISIBLE);
		backupCompleteLayout.setVisibility(View.GONE);
		searchBox.setVisibility(View.GONE);
		int titleRes;
		if (backupInProgress)
			titleRes = R.string.cancel;
		else
			titleRes = R.string.backup_view;
		backupViewButton.setText(titleRes);
		backupAd.setVisibility(View.GONE);
		blankView.setVisibility(View.VISIBLE);
		selection.clearSelection();
		totalSize = 0L;
		listView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		if (needScan) {
			adapter.changeCursor(null);
			AppListManager appListManager = AppListManager.getInstance(this);
			AppListManager.OnAppListChangedListener onAppListChangedListener = new AppListManager.OnAppListChangedListener() {

				@Override
				public final void onChanged() {
					loadTask = new BackupListLoader();
					loadTask.execute(new Void[0]);
				}

			};
			appListManager.listeners.add(onAppListChangedListener);
			Executors.newCachedThreadPool().execute(new RebuildRunnable(appListManager));
		} else {
			loadTask = new BackupListLoader();
			loadTask.execute(new Void[0]);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * All four selection callbacks post message 2, so the dialog and action bar are recomputed in
	 * one place on the handler's thread.
	 */
	@Override
	public final void onItemAdded() {
		sendRefreshMessage();
	}

	@Override
	public final void onItemRemoved() {
		sendRefreshMessage();
	}

	@Override
	public final void onItemsSelected() {
		sendRefreshMessage();
	}

	@Override
	public final void onSelectionCleared() {
		sendRefreshMessage();
	}

	private void sendRefreshMessage() {
		handler.sendMessage(handler.obtainMessage(2));
	}

	/**
	 * The negative button only closes the dialog, and the backup carries on. The positive button
	 * cancels the running task, queues message 5 (handled after this click returns, and so after
	 * resetState), dismisses the sheet and clears backupInProgress before resetState, so the
	 * button title returns to the view text.
	 */
	final void showCancelBackupDialog() {
		confirmDialog = DialogHelper.showDialog(this, null,
				getString(R.string.cancel_backup_dialog_msg), R.string.cancel,
				new View.OnClickListener() {

					@Override
					public final void onClick(View view) {
						confirmDialog.dismiss();
					}
				}, R.string.ok, new View.OnClickListener() {

					@Override
					public final void onClick(View view) {
						if (backupTask != null)
							backupTask.cancel(true);
						handler.sendMessage(handler.obtainMessage(5));
						bottomSheet.dismissSheet();
						backupInProgress = false;
						resetState(false);
						confirmDialog.dismiss();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the sheet shows, back is always consumed: during a backup it asks to cancel,
		// otherwise it closes and resets. Outside the sheet, back in selection mode only clears
		// the selection; in all other cases it falls through to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bottomSheet.isSheetShowing()) {
				if (backupInProgress) {
					showCancelBackupDialog();
				} else {
					bottomSheet.dismissSheet();
					resetState(false);
				}
				return true;
			}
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
		// Records an apps-manager view event on every resume.
		EventTracker.trackEvent(this, "appsmanager", "null");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.apps_manager_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The select-all item's title follows allSelected, so it switches between select all and
		// unselect all.
		super.onPrepareOptionsMenu(menu);
		MenuItem menuitem = menu.findItem(R.id.menu_backup_select_all);
		if (menuitem != null) {
			int i;
			if (allSelected)
				i = R.string.unselect_all;
			else
				i = R.string.select_all;
			menuitem.setTitle(i);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean flag1 = false;
		// While bottomSheet.isSheetShowing() is true, no menu item is handled and false is returned.
		if (!bottomSheet.isSheetShowing()) {
			int i = menuitem.getItemId();
			if (i == android.R.id.home)
				finish();
			else if (i == R.id.menu_backup_hitsory) {
				Intent intent = new Intent(this, AppsBackupHistoryActivity.class);
				startActivity(intent);
			} else if (i == R.id.menu_backup_refresh) {
				if (bottomSheet.isSheetShowing())
					bottomSheet.dismissSheet();
				// A refresh rebuilds the stored app list before reloading, unlike the other
				// resetState callers.
				resetState(true);
			} else if (i == R.id.menu_backup_select_all) {
				toggleSelectAll();
			} else if (i == R.id.menu_backup_sort) {
				SortDialog sortdialog = new SortDialog(this,
						new SortDialog.SortListener() {

							@Override
							public final void onSortSelected(int mode) {
								// The chosen mode is kept in sortMode so later reloads in
								// BackupListLoader keep it.
								sortMode = mode;
								applySortOrder(mode);
								refreshAppList();
							}
						});
				sortdialog.dialog.setContentView(sortdialog.contentView);
				sortdialog.dialog.show();
				Window window = sortdialog.dialog.getWindow();
				// The dialog takes four fifths of the screen width, for example 864 px on a 1080
				// px screen.
				window.setLayout(sortdialog.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
			}
			flag1 = super.onOptionsItemSelected(menuitem);
		}
		return flag1;
	}

	/**
	 * Selecting all reads every row of the adapter's current cursor, which is the filtered set
	 * while a search is active, into beans and sums their sizes. Unselecting leaves selection mode
	 * and zeroes the size. Either way, the rows are redrawn to update their checkboxes.
	 */
	private void toggleSelectAll() {
		selectionMode = true;
		allSelected = !allSelected;
		if (allSelected) {
			List<AppBean> list = new ArrayList<>();
			Cursor cursor = adapter.getCursor();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AppBean appbean = new AppBean();
					appbean.appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
					appbean.versionName = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));
					appbean.appSizeValue = cursor.getLong(cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
					appbean.apkPath = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
					appbean.packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
					appbean.appType = cursor.getInt(cursor.getColumnIndexOrThrow("APP_TYPE"));
					list.add(appbean);
				} while (cursor.moveToNext());
			}
			selection.selectApps(list);
			totalSize = 0L;
			for (int j = 0; j < list.size(); j++)
				totalSize = totalSize + list.get(j).appSizeValue;

		} else {
			selectionMode = false;
			selection.clearSelection();
			totalSize = 0L;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rows without a ViewHolder tag are ignored. In selection mode the more icon gives way to a
	 * checkbox, and the checkbox is checked only when the row has an option layout and its package
	 * is selected.
	 */
	final void updateItemState(View view, String packageName) {
		Object obj = view.getTag();
		if (obj instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) obj;
			if (selectionMode) {
				holder.moreView.setVisibility(View.GONE);
				holder.checkboxView.setVisibility(View.VISIBLE);
				boolean flag;
				if (holder.optionLayout != null && selection != null && selection.isSelected(packageName))
					flag = true;
				else
					flag = false;
				if (flag)
					holder.checkboxView.setImageResource(R.drawable.checkbox_selected);
				else
					holder.checkboxView.setImageResource(R.drawable.checkbox_normal);
			} else {
				holder.moreView.setVisibility(View.VISIBLE);
				holder.checkboxView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * In selection mode, toggleSelection returning true means the app was added, so its size is
	 * added; false subtracts it. For example, 50 MB selected minus a tapped 20 MB app leaves 30
	 * MB. Outside selection mode, one app is toggled, and message 2 then opens the operation
	 * dialog for it.
	 */
	public final void onAppClicked(String appName, String versionName, long size, String apkPath,
			String packageName, int appType) {
		if (selection != null) {
			if (selectionMode) {
				AppBean appbean = createAppBean(appName, versionName, size, apkPath, packageName, appType);
				if (selection.toggleSelection(appbean))
					totalSize = totalSize + size;
				else
					totalSize = totalSize - size;
				adapter.notifyDataSetChanged();
			} else {
				AppBean appbean = createAppBean(appName, versionName, size, apkPath, packageName, appType);
				selectionMode = false;
				selection.toggleSelection(appbean);
			}
		}
	}

	/**
	 * Copies the six row values that the selection, the dialog and the backup chain read from a
	 * bean.
	 */
	static AppBean createAppBean(String appName, String versionName, long size, String apkPath,
			String packageName, int appType) {
		AppBean appbean = new AppBean();
		appbean.appName = appName;
		appbean.versionName = versionName;
		appbean.appSizeValue = size;
		appbean.apkPath = apkPath;
		appbean.packageName = packageName;
		appbean.appType = appType;
		return appbean;
	}

	/**
	 * The loader listener is detached before destroy, so no late callback touches this activity's
	 * views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (selection != null)
			selection.selectedApps.clear();
		if (loadTask != null)
			loadTask.cancel(true);
		if (adLoadTask != null) {
			adLoadTask.cancelLoad();
			adLoadTask = null;
		}
		if (adLoader != null) {
			adLoader.listener = null;
			adLoader.destroy();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread, so the list can be reset directly.
	 */
	public void onEventMainThread(BackupsClearedEvent event) {
		resetState(false);
	}

	public void onEvent(AppAddedEvent event) {
		if (event != null) {
			// The Handler binds to the delivering thread's looper; after 300 ms resetState(false)
			// reloads the backed-up keys and requeries the installed apps.
			new Handler().postDelayed(new Runnable() {

				@Override
				public final void run() {
					resetState(false);
				}
			}, 300L);
		}
	}

	public void onEvent(AppRemovedEvent event) {
		if (event != null) {
			// Same delayed reload as for an added app.
			new Handler().postDelayed(new Runnable() {

				@Override
				public final void run() {
					resetState(false);
				}
			}, 300L);
		}
	}

	private void filterApps(String keyword) {
		// An empty keyword lists the installed apps, as the first load does.
		String where = "APP_IS_UNINSTALL = 0";
		if (!TextUtils.isEmpty(keyword)) {
			// quotes are doubled so the keyword stays inside the SQL string literal
			where = "(APP_IS_UNINSTALL = 0) AND (APP_NAME LIKE '%" + keyword.replace("'", "''") + "%' )";
		}
		if (adapter != null) {
			Cursor cursor = queryApps(where);
			// When no row matches, the unused cursor is closed and the empty view replaces the
			// list; the adapter keeps its previous cursor.
			if (cursor != null && cursor.getCount() > 0) {
				adapter.changeCursor(cursor);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				if (cursor != null)
					cursor.close();
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null item, or an item without a native ad, hides the header, the divider and the ad view.
	 * Otherwise the item is cast to NativeAdWrapper, and the ad's views are looked up and filled
	 * with icon, title, body and call to action. Any old AdChoices view is removed before a new
	 * one is added, so refreshes do not stack them. The ad is unregistered before the root layout
	 * is registered, and then an impression is reported.
	 */
	private void bindTopAd(AdItem adItem) {
		if (adItem != null) {
			NativeAd nativeAd = ((NativeAdWrapper) adItem).getNativeAd();
			if (nativeAd != null) {
				topAdLayout.setVisibility(View.VISIBLE);
				topAdDivider.setVisibility(View.VISIBLE);
				topAd.setVisibility(View.VISIBLE);
				BydLTS adView = topAd;
				String adId = adItem.getAdId();
				adView.rootLayout = (RelativeLayout) adView.findViewById(com.fw.basemodules.R.id.root);
				adView.titleView = (TextView) adView.findViewById(com.fw.basemodules.R.id.whirl_ad_title);
				adView.iconView = (ImageView) adView.findViewById(com.fw.basemodules.R.id.whirl_ad_icon);
				adView.actionView = (TextView) adView.findViewById(com.fw.basemodules.R.id.whirl_ad_action);
				adView.descView = (TextView) adView.findViewById(com.fw.basemodules.R.id.whirl_ad_desc);
				adView.adFlagView = (TextView) adView.findViewById(com.fw.basemodules.R.id.ad_flag);
				adView.adChoiceContainer = (LinearLayout) adView
						.findViewById(com.fw.basemodules.R.id.whirl_ad_choice_container);
				if (nativeAd.getAdIcon() != null)
					Picasso.with(adView.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adView.iconView, null);
				adView.titleView.setText(nativeAd.getAdTitle());
				adView.descView.setText(nativeAd.getAdBody());
				adView.actionView.setText(nativeAd.getAdCallToAction());
				if (adView.adChoiceContainer != null && adView.adChoiceContainer.getChildCount() > 0)
					adView.adChoiceContainer.removeAllViews();
				AdChoicesView choicesView = new AdChoicesView(adView.getContext(), nativeAd, true);
				adView.adChoiceContainer.addView(choicesView);
				nativeAd.unregisterView();
				nativeAd.registerViewForInteraction(adView.rootLayout);
				AdReporter.reportImpression(adView.getContext(), nativeAd, adId, 12);
			} else {
				topAdLayout.setVisibility(View.GONE);
				topAdDivider.setVisibility(View.GONE);
				topAd.setVisibility(View.GONE);
			}
		} else {
			topAdLayout.setVisibility(View.GONE);
			topAdDivider.setVisibility(View.GONE);
			topAd.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects backup keys off the main list query. doInBackground walks every backup row, newest
	 * id first, into "package:version" strings such as "com.example.app:1.2". A null cursor yields
	 * an empty list. onPostExecute then replaces backedUpKeys and requeries the installed apps
	 * with the current sort mode.
	 */
	final class BackupListLoader extends BackgroundTask {

		@Override
		protected final Object doInBackground() {
			Cursor cursor = getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, "", null, "_id DESC");
			List<String> list = new ArrayList<>();
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					list.add(cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME")) + ":"
							+ cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION")));
					cursor.moveToNext();
				}
				cursor.close();
			}
			return list;
		}

		@Override
		protected final void onPostExecute(Object result) {
			List<String> list = (List<String>) result;
			backedUpKeys.clear();
			backedUpKeys.addAll(list);
			applySortOrder(sortMode);
			Cursor cursor = queryInstalledApps();
			if (adapter == null)
				adapter = new AppListAdapter(BearMg.this, cursor);
			else
				adapter.changeCursor(cursor);
			// The list and search box are revealed only when the progress layout is still up,
			// which is after a resetState.
			if (progressLayout.getVisibility() == View.VISIBLE) {
				progressLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				searchBox.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	final class AppListAdapter extends CursorAdapter {

		public AppListAdapter(Context context, Cursor cursor) {
			// Passes true for autoRequery, so the cursor requeries when its content changes.
			super(context, cursor, true);
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup group) {
			View view = LayoutInflater.from(context).inflate(R.layout.apps_manager_list_item, group, false);
			ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.sizeView = (TextView) view.findViewById(R.id.size);
			holder.versionView = (TextView) view.findViewById(R.id.version);
			holder.checkboxView = (ImageView) view.findViewById(R.id.checkbox);
			holder.moreView = (ImageView) view.findViewById(R.id.more);
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			holder.backedLogo = (ImageView) view.findViewById(R.id.backed_logo);
			holder.optionLayout = (LinearLayout) view.findViewById(R.id.app_option_layout);
			holder.divider = view.findViewById(R.id.divider);
			// The holder lives in the row's tag so bindView and updateItemState can reuse the
			// found views.
			view.setTag(holder);
			return view;
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			String sizeText = cursor.getString(cursor.getColumnIndexOrThrow("APP_SIZE"));
			final String apkPath = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
			final String appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
			final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
			final String versionName = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));
			String apkFileName = AppManagerUtils.sanitizeFileName(appName) + "_"
					+ AppManagerUtils.sanitizeFileName(versionName) + ".apk";
			final long size = cursor.getLong(cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
			final int appType = cursor.getInt(cursor.getColumnIndexOrThrow("APP_TYPE"));
			holder.nameView.setText(appName);
			holder.sizeView.setText(sizeText);
			holder.versionView.setText("V" + versionName);
			// The icon's tag records which package it shows, so a recycled row reloads its icon
			// only when the package differs.
			if (holder.iconView.getTag() == null || !holder.iconView.getTag().equals("pkg://" + packageName)) {
				Picasso.with(BearMg.this).load("pkg://" + packageName).error(R.drawable.icon_app)
						.placeholder(R.drawable.icon_app).into(holder.iconView, null);
				holder.iconView.setTag("pkg://" + packageName);
			}
			// The key must match both package and version exactly; a backup of 1.0 does not badge
			// an installed 1.1.
			if (backedUpKeys.contains(packageName + ":" + versionName))
				holder.backedLogo.setVisibility(View.VISIBLE);
			else
				holder.backedLogo.setVisibility(View.GONE);
			updateItemState(view, packageName);
			int position = cursor.getPosition();
			// 8 is View.GONE and 0 is View.VISIBLE, so only the first row drops its divider.
			holder.divider.setVisibility(position == 0 ? 8 : 0);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View clicked) {
					onAppClicked(appName, versionName, size, apkPath, packageName, appType);
					EventBus.getDefault().post(new AchievementEvent("fb_mobile_achievement_unlocked"));
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public final boolean onLongClick(View clicked) {
					BearMg activity = BearMg.this;
					AppBean appbean = createAppBean(appName, versionName, size, apkPath, packageName, appType);
					// A long press acts only on an app that is not yet selected. Entering
					// selection mode first zeroes the size and clears any earlier single
					// selection. It then redraws just this row and returns true so no click
					// follows.
					if (activity.selection != null && !activity.selection.isSelected(appbean.packageName)) {
						if (!activity.selectionMode) {
							activity.totalSize = 0L;
							activity.clearSelection();
							activity.selectionMode = true;
						}
						if (activity.selection.toggleSelection(appbean))
							activity.totalSize = activity.totalSize + size;
						else
							activity.totalSize = activity.totalSize - size;
						activity.updateItemState(clicked, packageName);
					}
					return true;
				}
			});
			// In selection mode the option area has no ripple and acts like a row tap. Otherwise
			// it gets the theme's selectable background and selects the one app, which opens the
			// operation dialog through message 2.
			if (selectionMode) {
				holder.optionLayout.setBackgroundResource(0);
				holder.optionLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View clicked) {
						onAppClicked(appName, versionName, size, apkPath, packageName, appType);
					}
				});
			} else {
				TypedValue value = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
				holder.optionLayout.setBackgroundResource(value.resourceId);
				holder.optionLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View clicked) {
						AppBean appbean = createAppBean(appName, versionName, size, apkPath, packageName, appType);
						selectionMode = false;
						selection.toggleSelection(appbean);
					}
				});
			}
		}
	}

	/**
	 * Cached child views of one list row, kept in the row's tag.
	 */
	static final class ViewHolder {
		TextView nameView;
		TextView versionView;
		TextView sizeView;
		ImageView iconView;
		ImageView checkboxView;
		ImageView moreView;
		ImageView backedLogo;
		LinearLayout optionLayout;
		View divider;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
	 * after the activity is collected is dropped. Code 2 refreshes the selection UI, 3 opens the
	 * backup sheet, 4 updates progress and 5 shows the summary.
	 */
	static final class MessageHandler extends Handler {
		private final WeakReference<BearMg> activityRef;

		MessageHandler(BearMg activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void handleMessage(Message message) {
			final BearMg activity = activityRef.get();
			if (activity != null)
				switch (message.what) {
				// Marks the run as started, hides the action bar and shows the sheet in its
				// progress state with progress 0. The added dismiss listener asks to cancel when
				// the sheet is dismissed mid-backup and resets it afterwards.
				case 3: {
					activity.backupInProgress = true;
					activity.actionLayout.setVisibility(View.GONE);
					activity.bottomSheet.showWithSheetView(activity.sheetView, null);
					OnSheetDismissedListener dismissListener = new OnSheetDismissedListener() {

						@Override
						public final void onDismissed(BottomSheetLayout sheetLayout) {
							if (activity.backupInProgress)
								activity.showCancelBackupDialog();
							else
								activity.resetState(false);
						}

					};
					activity.bottomSheet.addOnSheetDismissedListener(dismissListener);
					activity.progressText.setText(activity.getResources().getString(R.string.backup_ready));
					activity.backupProgressLayout.setVisibility(View.VISIBLE);
					activity.progressBar.setProgress(0);
					activity.backupCompleteLayout.setVisibility(View.GONE);
					activity.backupAd.setVisibility(View.GONE);
					int titleRes;
					if (activity.backupInProgress)
						titleRes = R.string.cancel;
					else
						titleRes = R.string.backup_view;
					activity.backupViewButton.setText(titleRes);
					break;
				}

				// Lets the sheet be touched and dismissed again and switches it to the summary.
				// For example, 5 apps with 3 successes give "<completed>(<success>:3/<fail>:2)";
				// when all succeed, the fail part is left out.
				case 5: {
					activity.bottomSheet.setIgnoreTouchEventAndBackKeyEvent(false);
					activity.backupInProgress = false;
					activity.backupProgressLayout.setVisibility(View.GONE);
					activity.backupCompleteLayout.setVisibility(View.VISIBLE);
					String s2 = (new StringBuilder(String.valueOf(activity.getResources()
							.getString(R.string.backup_completed))))
							.append("(").append(activity.getResources().getString(R.string.success)).toString();
					s2 = (new StringBuilder(String.valueOf(s2))).append(":").append(activity.successCount).toString();
					int k = activity.totalCount;
					int l = activity.successCount;
					String s4 = s2;
					if (k - l > 0)
						s4 = (new StringBuilder(String.valueOf(s2))).append("/")
								.append(activity.getResources().getString(R.string.fail)).append(":")
								.append(activity.totalCount - activity.successCount).toString();
					activity.completeCount.setText((new StringBuilder(String.valueOf(s4))).append(")").toString());
					activity.backupPathText.setText(activity.getResources().getString(R.string.backup_locate,
							AppManagerUtils.getDeviceBackupDirectory()));
					int i;
					if (activity.backupInProgress)
						i = R.string.cancel;
					else
						i = R.string.backup_view;
					activity.backupViewButton.setText(i);
					activity.totalSize = 0L;
					activity.currentAppName = "";
					break;
				}

				// Works on the first selected app. Outside selection mode it builds an operation
				// dialog, and dismissing that dialog clears the selection so the next tap starts
				// afresh. In selection mode it shows the action bar with a count and total size.
				// An empty selection hides the bar and leaves both select-all and selection mode.
				case 2: {
					List list = activity.selection.getSelectedApps();
					if (list.size() > 0) {
						AppBean appbean = (AppBean) list.get(0);
						if (appbean != null) {
							if (!activity.selectionMode) {
								String apkPath = appbean.apkPath;
								String appName = appbean.appName;
								final String packageName = appbean.packageName;
								final int appType = appbean.appType;
								final OperationDialog dialog = new OperationDialog(activity);
								dialog.addItem(R.drawable.ic_action_open, R.string.open, new View.OnClickListener() {

									@Override
									public final void onClick(View clicked) {
										AppManagerUtils.launchApp(activity, packageName);
										dialog.dismiss();
										EventTracker.trackEvent(activity, "appsmanager", "open");
									}

								});
								View.OnClickListener uninstallListener = new View.OnClickListener() {

									@Override
									public final void onClick(View clicked) {
										// Uninstall responds only for appType 1; other apps get a
										// dimmed item whose clicks are ignored.
										if (appType == 1) {
											AppManagerUtils.uninstallApp(activity, packageName);
											dialog.dismiss();
											EventTracker.trackEvent(activity, "appsmanager", "uninstall");
										}
									}

								};
								boolean uninstallEnabled = appType == 1;
								// This item is built by hand rather than with addItem so it can be
								// dimmed to 0.2 alpha.
								View itemView = dialog.inflater.inflate(R.layout.operation_dialog_item, null);
								ImageView imageView = (ImageView) itemView.findViewById(R.id.action_icon);
								TextView textView = (TextView) itemView.findViewById(R.id.action_text);
								textView.setText(dialog.context.getString(R.string.uninstall));
								imageView.setImageResource(R.drawable.ic_action_delete_black);
								if (!uninstallEnabled)
									itemView.findViewById(R.id.action_layout).setAlpha(0.2F);
								itemView.setOnClickListener(uninstallListener);
								dialog.itemContainer.addView(itemView);
								dialog.addItem(R.drawable.ic_action_backup, R.string.backup, new View.OnClickListener() {

									@Override
									public final void onClick(View clicked) {
										activity.startBackup();
										dialog.dismiss();
									}

								});
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public final void onDismiss(DialogInterface dialoginterface) {
										activity.clearSelection();
									}

								});
								dialog.show();
							} else {
								if (activity.actionLayout != null && activity.actionLayout.getVisibility() == View.GONE)
									activity.actionLayout.setVisibility(View.VISIBLE);
								activity.backupLayout.setVisibility(View.VISIBLE);
								// With several apps, only backup is offered; with one, open shows,
								// and uninstall shows only for appType 1 (0 is VISIBLE, 8 is
								// GONE).
								if (list.size() > 1) {
									StringBuilder stringbuilder1 = (new StringBuilder("")).append(
											activity.getString(R.string.bottom_sheet_list_title2,
													String.valueOf(list.size())));
									String s1 = (new StringBuilder(String.valueOf(stringbuilder1.toString()))).append(", ").toString();
									String s3 = (new StringBuilder(String.valueOf(s1))).append(BoosterUtils.formatFileSize(activity.totalSize)).toString();
									activity.fileCount.setText(s3);
									activity.uninstallLayout.setVisibility(View.GONE);
									activity.openLayout.setVisibility(View.GONE);
								} else {
									StringBuilder stringbuilder = (new StringBuilder("")).append(activity.getString(R.string.bottom_sheet_list_title1));
									String s = (new StringBuilder(String.valueOf(stringbuilder.toString()))).append(", ").toString();
									String s5 = (new StringBuilder(String.valueOf(s))).append(BoosterUtils.formatFileSize(activity.totalSize)).toString();
									activity.fileCount.setText(s5);
									int i2;
									if (appbean.appType == 1)
										i2 = 0;
									else
										i2 = 8;
									activity.uninstallLayout.setVisibility(i2);
									activity.openLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					} else {
						activity.actionLayout.setVisibility(View.GONE);
						activity.allSelected = false;
						activity.selectionMode = false;
					}
					break;
				}

				// Shows "index/total(name)" and a percentage computed in long arithmetic,
				// multiplying before dividing; for example, 15 MB of 60 MB gives 25. A zero
				// totalSize leaves the bar at 0 rather than dividing by zero.
				case 4: {
					int j = 0;
					activity.progressText.setText(activity.getResources().getString(R.string.backuping_app)
							+ " " + activity.currentIndex + "/" + activity.totalCount
							+ "(" + activity.currentAppName + ")");
					if (activity.totalSize != 0L)
						j = (int) ((activity.backedUpSize * 100L) / activity.totalSize);
					activity.progressBar.setProgress(j);
					break;
				}

				default:
					break;
				}
		}
	}
}
