/*
 * Runs a junk scan and clean screen. It binds to the AgCS service, registers itself as the
 * service's JunkCleanListener, and builds a TreeNode tree of four groups (cache, thumbnails,
 * memory, APKs) from the service's per-item progress and per-group finish callbacks. The nested
 * adapter shows that tree in an AnimatedExpandableListView and, once results are shown, lets the
 * user tick rows while totalJunkSize is adjusted to match. Three flags order the flow:
 * resultsShown is set when the scan completes or is stopped, cleanStarted when the user presses
 * clean, and cleanDone when the closing fade ends. Cleaning hands the tree to the service's
 * CleanTask, slides the visible rows out, fades the screen, opens the result page and finishes.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.c.JunkCleanedEvent;
import com.ralrobex.booster.security.battery.memory.util.AnalyticsLogger;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.QuartOutInterpolator;
import com.ralrobex.booster.security.battery.memory.util.SampleRateController;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.event.AchievementEvent;
import com.idunnololz.widgets.AnimatedExpandableListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Service callbacks can keep arriving after the screen has moved on, so each progress handler
 * ignores them once cleanDone is set.
 */
public class HorseJC extends BaseActivity implements AgCS.JunkCleanListener {
    private AnimatedExpandableListView junkList;
    private JunkListAdapter junkListAdapter;
    private TextView junkSizeText;
    private TextView junkSizeUnitText;
    private TextView junkInfoText;
    private SmoothProgressBar progressBar;

    /**
     * Root of the displayed tree. Its children, by position, are the list's groups, and the
     * adapter reads it directly on every call, so any change to its children needs a
     * notifyDataSetChanged, which refreshJunkView does.
     */
    private TreeNode junkGroups;
    /**
     * During the scan this is the running sum of every reported item. After results it is rebuilt
     * from the checked groups only, and each tick or untick then moves it.
     */
    private long totalJunkSize;
    private String pathPrefix;

    /**
     * Package names already written to the info line by onMemoryProgress, so each package is
     * announced only once.
     */
    private HashSet<String> scannedPackages;

    /**
     * False while scanning. Besides gating selection and the progress bar, it switches group rows
     * from category icons and done marks to arrows and checkboxes.
     */
    private boolean resultsShown;
    private boolean cleanStarted;
    private boolean cleanDone;
    private long junkSizeHint;
    /**
     * Per-category scan progress, read as 0 to 100 by the weighted sum in refreshJunkView. Each
     * finish callback sets its own value to 100.
     */
    private int progressCache;
    private int progressMemory;
    private int progressThumbnails;
    private int progressApk;

    private View headLayout;
    private View bottomBtnLayout;

    private View bottomButton;
    private TextView bottomButtonText;

    /**
     * One animation instance shared by every scanning checkbox. onDestroy cancels it only if
     * results were never shown.
     */
    private Animation rotateAnimation;
    /**
     * Slide animations for the rows visible when cleaning starts, kept so that onDestroy can
     * cancel them.
     */
    private List<Animation> slideOutAnimations;
    private AnimatorSet animatorSet;

    /**
     * Set in onServiceConnected and cleared on disconnect. Users check it for null because the
     * button can be pressed before the bind completes.
     */
    private AgCS junkCleanService;
    /**
     * Result of bindService, which onDestroy uses to decide whether to unbind.
     */
    private boolean serviceBound;

    private Toolbar toolbar;

    /**
     * Value of the from_notification extra. When it is non-empty the result page is told so, and
     * one analytics event is not logged.
     */
    private String fromNotification;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Chooses between following a running scan, reusing a finished one and starting a new one.
        // A finished result is reused only if it exists, its size is above 1024 and it has more
        // than three groups. For example, a result of size 2048 with four groups is shown after
        // 1000 ms, while one with three groups starts a fresh scan.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            junkCleanService = ((AgCS.JunkCleanBinder) service).getService();
            if (junkCleanService.isScanning()) {
                // Attaching the listener alone lets the scan already running keep feeding this
                // screen, without restarting it.
                junkCleanService.listener = HorseJC.this;
            } else if (junkCleanService.phase.equals(AgCS.CleanPhase.SCAN_COMPLETED)) {
                final TreeNode scanResult = junkCleanService.scanResult;
                if (scanResult == null || scanResult.size <= 1024 * 1 || scanResult.getChildCount() <= 3) {
                    junkCleanService.listener = HorseJC.this;
                    junkCleanService.startScan();
                } else {
                    // The reused result is applied here directly rather than through the service,
                    // and the service's listener is not set on this path.
                    junkList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onScanCompleted(scanResult);
                        }
                    }, 1000);
                }
            } else {
                junkCleanService.listener = HorseJC.this;
                junkCleanService.startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the service's reference to this activity before this side forgets the service.
            junkCleanService.listener = null;
            junkCleanService = null;
        }
    };

    /**
     * Builds the placeholder tree and the views, reads the launch intent, then either binds to the
     * service or, if the last clean completed under a minute ago, forwards to the result page with
     * size 0 and finishes without scanning.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);

        // An ad is preloaded only when both BoosterUtils checks return false.
        if (!BoosterUtils.shouldShowAd(this) && !BoosterUtils.canShowNotificationAd(this))
            new AdLoader(this, 1).load();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.clean_function_entry_title));

        // The root and all four groups start at size 0 in SCANNING state, so the list shows four
        // spinning rows before any callback. The order cache, thumbnails, memory, APK matches the
        // order in which onScanCompleted rebuilds the groups.
        junkGroups = new TreeNode(this, "root", TreeNode.ItemType.ROOT, 0, TreeNode.SelectMode.SCANNING, true);

        TreeNode cacheJunk = new TreeNode(this, getString(R.string.cache_junk), TreeNode.ItemType.CACHE, 0, TreeNode.SelectMode.SCANNING, true);
        junkGroups.addChild(cacheJunk);
        TreeNode thumbnailJunk = new TreeNode(this, getString(R.string.gallery_thumbnails), TreeNode.ItemType.THUMBNAIL, 0, TreeNode.SelectMode.SCANNING, true);
        junkGroups.addChild(thumbnailJunk);
        TreeNode memoryJunk = new TreeNode(this, getString(R.string.memory_junk), TreeNode.ItemType.MEMORY, 0, TreeNode.SelectMode.SCANNING, true);
        junkGroups.addChild(memoryJunk);
        TreeNode apkJunk = new TreeNode(this, getString(R.string.obsolete_apks), TreeNode.ItemType.APK, 0, TreeNode.SelectMode.SCANNING, true);
        junkGroups.addChild(apkJunk);

        scannedPackages = new HashSet<String>();

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_linear);

        resultsShown = false;
        cleanStarted = false;
        cleanDone = false;
        totalJunkSize = 0;
        junkSizeHint = 0;
        progressCache = 0;
        progressMemory = 0;
        progressThumbnails = 0;
        progressApk = 0;
        // Joined to each cache item's originalName on the info line, so a package named x is shown
        // as /x.
        pathPrefix = "/";

        headLayout = findViewById(R.id.head_layout);
        junkSizeText = (TextView) findViewById(R.id.junk_size_tv);
        junkSizeUnitText = (TextView) findViewById(R.id.junk_size_unit_tv);
        junkInfoText = (TextView) findViewById(R.id.junk_info_tv);
        progressBar = (SmoothProgressBar) findViewById(R.id.progressbar);

        bottomBtnLayout = findViewById(R.id.bottom_btn_layout);
        bottomButton = findViewById(R.id.bottom_btn);
        bottomButtonText = (TextView) findViewById(R.id.bottom_btn_tv);
        bottomButtonText.setText(R.string.stop);
        bottomButton.setOnClickListener(cleanClickListener);

        junkList = (AnimatedExpandableListView) findViewById(R.id.junk_list);
        junkListAdapter = new JunkListAdapter(this);
        junkList.setAdapter(junkListAdapter);

        // The intent is read before binding because handleIntent can reset the scan and clean
        // complete flags and sets fromNotification, which the early exit below passes on.
        handleIntent(getIntent());

        // Example: a clean completed 30 seconds ago gives 30000 ms, which is not above 60000, so
        // the screen forwards to the result page at once.
        boolean cleanIntervalPassed = System.currentTimeMillis() - BoosterUtils.getCleanCompleteLastTime(this) > 1 * 60 * 1000;
        if (cleanIntervalPassed) {
            serviceBound = bindService(new Intent(this, AgCS.class), serviceConnection, BIND_AUTO_CREATE);
        } else {
            BoosterUtils.startBoostResultPageWithFlags(this, 0, "PAGE_CLEAN", true, !TextUtils.isEmpty(fromNotification));
            finish();
        }
    }

    /**
     * Only an intent whose target extra equals clean, ignoring case, is treated as a launch from a
     * notification or toggle. Any other intent, null included, only logs a plain junk_clean entry.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("target") != null && intent.getStringExtra("target").equalsIgnoreCase("clean")) {
            junkSizeHint = intent.getLongExtra("junk_size", 0);
            fromNotification = intent.getStringExtra("from_notification");
            if (fromNotification != null) {
                // On a scan timeout both complete flags are cleared before the bind, so earlier
                // completion state does not carry into this visit.
                if (BoosterUtils.isScanTimeout(this)) {
                    BoosterUtils.setScanComplete(this, false);
                    BoosterUtils.setCleanComplete(this, false);
                }
                SampleRateController.getInstance(this).recordUsage();
                NotificationHelper.setNotificationState(this, 119, false);
                EventLogger.logClean(this, "notify_clean");
                EventLogger.logNotificationClick(this, "clean_notice", fromNotification);
                EventBus.getDefault().post(new AchievementEvent("fb_mobile_search"));
                EventTracker.trackEvent(this, "notification", "click_notice");
            }
            String fromToggle = intent.getStringExtra("from_toggle");
            if (fromToggle != null) {
                EventLogger.logClean(this, "toggle_clean");
                EventTracker.trackEvent(this, "notification", "click_toggle");
            }
        } else {
            EventLogger.logClean(this, "junk_clean");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity only records the new extras. The bind and any scan already running are
        // left as they are.
        handleIntent(intent);
    }

    /**
     * Callable from any thread, since all view work is posted with runOnUiThread. The header shows
     * totalJunkSize as it stands when the runnable runs, and a false showText leaves the info line
     * unchanged.
     */
    final void refreshJunkView(final boolean showText, final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] sizes = BoosterUtils.splitFileSize(totalJunkSize);
                junkSizeText.setText(sizes[0]);
                junkSizeUnitText.setText(sizes[1]);
                if (showText) {
                    junkInfoText.setText(text);
                }
                junkListAdapter.notifyDataSetChanged();
                if (!resultsShown) {
                    // The weights add up to 1.0, so all four scans at 100 give 100. Cache at 50
                    // and memory at 100, with the rest at 0, give 20 + 30 = 50, and the cast drops
                    // any fraction. The bar stops moving once resultsShown is set.
                    int progress = (int) (progressCache * 0.4 + progressMemory * 0.3 + progressApk * 0.1 + progressThumbnails * 0.2);
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void onScanBegin() {
        // Clearing resultsShown lets a later onScanCompleted run again and lets the progress bar move
        // again.
        resultsShown = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomButtonText.setText(R.string.stop);
            }
        });
    }

    /**
     * Each progress call adds the item to its group and adds the item's size to the running total.
     * After cleanDone, late calls are dropped so they cannot change the finished screen.
     */
    @Override
    public void onCacheProgress(TreeNode category, int progress) {
        if (cleanDone)
            return;
        progressCache = progress;
        totalJunkSize += category.size;
        junkGroups.addChildByType(TreeNode.ItemType.CACHE, category);
        refreshJunkView(true, pathPrefix + category.originalName);
    }

    /**
     * Works like onCacheProgress, except that the info line changes only the first time a package
     * name is seen. Repeat reports for the same package still add their size and node.
     */
    @Override
    public void onMemoryProgress(TreeNode category, int progress) {
        if (cleanDone)
            return;
        progressMemory = progress;
        totalJunkSize += category.size;
        junkGroups.addChildByType(TreeNode.ItemType.MEMORY, category);
        if (!scannedPackages.contains(category.originalName)) {
            scannedPackages.add(category.originalName);
            refreshJunkView(true, category.originalName);
        }
    }

    /**
     * A progress of -1 keeps the previous thumbnail value, so the item is added without moving the
     * bar.
     */
    @Override
    public void onThumbnailProgress(TreeNode category, int progress) {
        if (cleanDone)
            return;
        progressThumbnails = progress == -1 ? progressThumbnails : progress;
        totalJunkSize += category.size;
        junkGroups.addChildByType(TreeNode.ItemType.THUMBNAIL, category);
        refreshJunkView(true, category.summary);
    }

    /**
     * APK items show their summary on the info line, as thumbnail items do.
     */
    @Override
    public void onApkProgress(TreeNode category, int progress) {
        if (cleanDone)
            return;
        progressApk = progress;
        totalJunkSize += category.size;
        junkGroups.addChildByType(TreeNode.ItemType.APK, category);
        refreshJunkView(true, category.summary);
    }

    /**
     * Merges the final cache group into the tree. An existing group node is kept and given the new
     * size and children, so it keeps its position in the list. With no existing group the new node
     * is appended, and a null argument reuses the existing group. The group is then marked
     * CHECKED.
     */
    @Override
    public void onCacheFinished(TreeNode category) {
        progressCache = 100;
        TreeNode existingCategory = junkGroups.findChildByType(TreeNode.ItemType.CACHE);
        if (category != null) {
            if (existingCategory == null) {
                junkGroups.addChild(category);
            } else {
                existingCategory.size = category.size;
                existingCategory.children.clear();
                existingCategory.children.addAll(category.children);
                category = existingCategory;
            }
        } else {
            category = existingCategory;
        }
        // If neither a new group nor an existing one is present, nothing is marked or redrawn.
        if (category != null) {
            category.applyState(TreeNode.SelectMode.CHECKED);
            refreshJunkView(false, "");
        }
    }

    /**
     * Same merge as onCacheFinished, applied to the memory group, which is also checked.
     */
    @Override
    public void onMemoryFinished(TreeNode category) {
        progressMemory = 100;
        TreeNode existingCategory = junkGroups.findChildByType(TreeNode.ItemType.MEMORY);
        if (category != null) {
            if (existingCategory == null) {
                junkGroups.addChild(category);
            } else {
                existingCategory.size = category.size;
                existingCategory.children.clear();
                existingCategory.children.addAll(category.children);
                category = existingCategory;
            }
        } else {
            category = existingCategory;
        }
        if (category != null) {
            category.applyState(TreeNode.SelectMode.CHECKED);
            refreshJunkView(false, "");
        }
    }

    /**
     * Same merge as onCacheFinished, applied to the thumbnail group, which is checked.
     */
    @Override
    public void onThumbnailFinished(TreeNode category) {
        progressThumbnails = 100;
        TreeNode existingCategory = junkGroups.findChildByType(TreeNode.ItemType.THUMBNAIL);
        if (category != null) {
            if (existingCategory == null) {
                junkGroups.addChild(category);
            } else {
                existingCategory.size = category.size;
                existingCategory.children.clear();
                existingCategory.children.addAll(category.children);
                category = existingCategory;
            }
        } else {
            category = existingCategory;
        }
        if (category != null) {
            category.applyState(TreeNode.SelectMode.CHECKED);
            refreshJunkView(false, "");
        }
    }

    /**
     * Same merge as onCacheFinished, except that the APK group is left UNCHECKED, so APKs are not
     * selected for cleaning by default.
     */
    @Override
    public void onApkFinished(TreeNode category) {
        progressApk = 100;
        TreeNode existingCategory = junkGroups.findChildByType(TreeNode.ItemType.APK);
        if (category != null) {
            if (existingCategory == null) {
                junkGroups.addChild(category);
            } else {
                existingCategory.size = category.size;
                existingCategory.children.clear();
                existingCategory.children.addAll(category.children);
                category = existingCategory;
            }
        } else {
            category = existingCategory;
        }
        if (category != null) {
            category.applyState(TreeNode.SelectMode.UNCHECKED);
            refreshJunkView(false, "");
        }
    }

    @Override
    public void onScanCompleted(final TreeNode result) {
        // This runs at most once while resultsShown is true. Both the delayed call from
        // onServiceConnected and a press of the stop button can reach it.
        if (resultsShown)
            return;
        resultsShown = true;
        // A null result, as sent by the stop button, keeps the tree built from the progress
        // callbacks.
        if (result != null) {
            junkGroups.size = result.size;
            // The four groups are re-added in fixed order. A type missing from the result is
            // stored as null, which the adapter shows as an empty, unbound row.
            junkGroups.children.clear();
            junkGroups.children.add(result.findChildByType(TreeNode.ItemType.CACHE));
            junkGroups.children.add(result.findChildByType(TreeNode.ItemType.THUMBNAIL));
            junkGroups.children.add(result.findChildByType(TreeNode.ItemType.MEMORY));
            junkGroups.children.add(result.findChildByType(TreeNode.ItemType.APK));
        }
        // The final layout is posted 100 ms later. resultsShown is already true, so progress
        // reports arriving in the meantime no longer move the bar.
        junkInfoText.postDelayed(new Runnable() {
            @Override
            public void run() {
                junkInfoText.setText("");
                progressBar.setProgress(100);
                bottomButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                bottomButtonText.setText(R.string.clean_now_count_time);
                final int groupCount = junkGroups == null ? 0 : junkGroups.getChildCount();
                // The total is rebuilt from nothing here, replacing the sum of scan reports with
                // the size of the checked groups only.
                totalJunkSize = 0;
                for (int i = 0; i < groupCount; i++) {
                    TreeNode group = junkGroups.getChild(i);
                    if (group != null) {
                        //sort junk by size
                        try {
                            if (group != null && group.children != null && group.children.size() > 1) {
                                // Sorts largest first: sizes 5, 20 and 10 come out as 20, 10, 5.
                                // An exception while sorting leaves the order as it was.
                                Collections.sort(group.children, new Comparator<TreeNode>() {
                                    @Override
                                    public int compare(TreeNode lhs, TreeNode rhs) {
                                        if (lhs.size < rhs.size) {
                                            return 1;
                                        }
                                        if (lhs.size == rhs.size) {
                                            return 0;
                                        }
                                        return -1;
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                        // Example: cache 100, thumbnails 50, memory 30 and APK 400 give a total of
                        // 180, because the APK group is unchecked.
                        if (group.type == TreeNode.ItemType.APK) {
                            group.applyState(TreeNode.SelectMode.UNCHECKED);
                        } else {
                            group.applyState(TreeNode.SelectMode.CHECKED);
                            totalJunkSize += group.size;
                        }
                        junkList.expandGroup(i);
                    }
                }
                // The root is marked PARTIAL whatever the groups' states are.
                junkGroups.applyState(TreeNode.SelectMode.PARTIAL);
                refreshJunkView(false, "");
            }
        }, 100);
    }

    @Override
    public void onStateChanged(boolean cleaning) {

    }

    /**
     * Shows junkGroups' children as groups and their children as rows. A thumbnail group is the
     * exception: it appears as one row, and that row is the group node itself. Checkbox clicks are
     * ignored until resultsShown is set. Each accepted click adjusts totalJunkSize, redraws the
     * screen and re-evaluates the clean button.
     */
    private final class JunkListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        public JunkListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            TreeNode group = junkGroups == null ? null : junkGroups.getChild(groupPosition);
            TreeNode item = null;
            if (group != null) {
                if (group.type != TreeNode.ItemType.THUMBNAIL) {
                    item = childPosition < group.getChildCount() ? group.getChild(childPosition) : null;
                } else {
                    item = group;
                }
            }
            return item;
        }

        /**
         * Ids are built from positions, so group 2, child 5 gives 2005. They stay distinct only
         * while each group has fewer than 1000 rows.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * 1000 + childPosition;
        }

        /**
         * Reuses convertView through its ViewHolder tag. A null child, as for a missing group,
         * leaves the row unbound.
         */
        @Override
        public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            final TreeNode child = (TreeNode) getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.junk_list_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.divider1 = convertView.findViewById(R.id.divider1);
                holder.divider2 = convertView.findViewById(R.id.divider2);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkboxLayout = convertView.findViewById(R.id.checkbox_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (child != null) {
                holder.titleView.setText(child.name);
                holder.sizeView.setText(BoosterUtils.formatFileSize(child.size));

                if (child.type == TreeNode.ItemType.CACHE || child.type == TreeNode.ItemType.MEMORY) {
                    // The icon URI is stored as the view's tag, so a recycled row that already
                    // shows the same package does not send a new Picasso request. The system
                    // default app icon is shown while loading and on error.
                    if (holder.icon.getTag() == null || !holder.icon.getTag().equals("pkg://" + child.originalName)) {
                        Picasso.with(HorseJC.this).load("pkg://" + child.originalName).error(android.R.drawable.sym_def_app_icon).placeholder(android.R.drawable.sym_def_app_icon).into(holder.icon, null);
                        holder.icon.setTag("pkg://" + child.originalName);
                    }
                } else if (child.type == TreeNode.ItemType.THUMBNAIL) {
                    holder.icon.setImageResource(R.drawable.ic_junk_item_thumbnails);
                } else if (child.type == TreeNode.ItemType.APK) {
                    if (holder.icon.getTag() == null || !holder.icon.getTag().equals("apk://" + child.summary)) {
                        Picasso.with(HorseJC.this).load("apk://" + child.summary).error(android.R.drawable.sym_def_app_icon).placeholder(android.R.drawable.sym_def_app_icon).into(holder.icon, null);
                        holder.icon.setTag("apk://" + child.summary);
                    }
                }
                if (child.state == TreeNode.SelectMode.CHECKED) {
                    holder.checkbox.setImageResource(R.drawable.checkbox_selected);
                } else {
                    holder.checkbox.setImageResource(R.drawable.checkbox_normal);
                }

                // A new listener is set on every bind so that it holds this row's child and group
                // position, not those of whatever the recycled row showed before.
                holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TreeNode group = (TreeNode) getGroup(groupPosition);
                        TreeNode item = child;
                        // Selection changes are accepted only after results are shown, when
                        // resultsShown is true.
                        if (!resultsShown)
                            return;
                        if (item.type == TreeNode.ItemType.THUMBNAIL) {
                            toggleItem(item);
                        } else {
                            // keep the group's selected size and check state in step with its children
                            if (item.state == TreeNode.SelectMode.CHECKED) {
                                item.applyState(TreeNode.SelectMode.UNCHECKED);
                                totalJunkSize -= item.size;
                                group.backupSize -= item.size;
                            } else {
                                item.applyState(TreeNode.SelectMode.CHECKED);
                                totalJunkSize += item.size;
                                group.backupSize += item.size;
                            }
                            // Example: if backupSize is 300 for a group of size 300, unticking a
                            // row of 100 leaves 200 and the group becomes PARTIAL. Unticking the
                            // remaining 200 leaves 0 and the group becomes UNCHECKED.
                            if (group.backupSize == 0) {
                                group.state = TreeNode.SelectMode.UNCHECKED;
                            } else if (group.backupSize == group.size) {
                                group.state = TreeNode.SelectMode.CHECKED;
                            } else {
                                group.state = TreeNode.SelectMode.PARTIAL;
                            }
                        }
                        refreshJunkView(false, "");
                        updateCleanButton();
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            TreeNode group = junkGroups == null ? null : junkGroups.getChild(groupPosition);
            if (group == null)
                return 0;
            // A thumbnail group always has exactly one row, which matches getChild returning the
            // group itself.
            return group.type != TreeNode.ItemType.THUMBNAIL ? group.getChildCount() : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return junkGroups == null ? null : junkGroups.getChild(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return junkGroups == null ? 0 : junkGroups.getChildCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Before results the row shows its category icon; afterwards it shows an expand arrow
         * instead. The checkbox follows the group's state, and before results both CHECKED and
         * UNCHECKED are drawn as a done mark.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            final TreeNode group = (TreeNode) getGroup(groupPosition);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.junk_list_group, parent, false);
                holder.divider1 = convertView.findViewById(R.id.divider1);
                holder.divider2 = convertView.findViewById(R.id.divider2);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkboxLayout = convertView.findViewById(R.id.checkbox_layout);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (group != null) {
                if (!resultsShown) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.arrow.setVisibility(View.GONE);
                    switch (group.type) {
                        case TreeNode.ItemType.CACHE:
                            holder.icon.setImageResource(R.drawable.ic_junk_cache);
                            break;
                        case TreeNode.ItemType.THUMBNAIL:
                            holder.icon.setImageResource(R.drawable.ic_junk_thumbnails);
                            break;
                        case TreeNode.ItemType.MEMORY:
                            holder.icon.setImageResource(R.drawable.ic_junk_memory);
                            break;
                        case TreeNode.ItemType.APK:
                            holder.icon.setImageResource(R.drawable.ic_junk_apk);
                            break;
                    }
                } else {
                    holder.icon.setVisibility(View.GONE);
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.arrow.setImageResource(isExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
                }
                String title = group.name == null ? "" : group.name;
                String size = BoosterUtils.formatFileSize(group.size);

                holder.titleView.setText(title);
                holder.sizeView.setText(size);

                switch (group.state) {
                    case TreeNode.SelectMode.SCANNING:
                        holder.checkbox.setImageResource(R.drawable.ic_junk_item_scanning);
                        // The shared spinner is started only on a checkbox that has no animation
                        // attached, so rebinding a scanning row does not start it again.
                        if (holder.checkbox.getAnimation() == null) {
                            holder.checkbox.startAnimation(rotateAnimation);
                        }
                        break;
                    case TreeNode.SelectMode.UNCHECKED:
                        if (holder.checkbox.getAnimation() != null) {
                            holder.checkbox.clearAnimation();
                        }
                        holder.checkbox.setImageResource(resultsShown ? R.drawable.checkbox_normal : R.drawable.ic_junk_item_done);
                        break;
                    case TreeNode.SelectMode.CHECKED:
                        if (holder.checkbox.getAnimation() != null) {
                            holder.checkbox.clearAnimation();
                        }
                        holder.checkbox.setImageResource(resultsShown ? R.drawable.checkbox_selected : R.drawable.ic_junk_item_done);
                        break;
                    case TreeNode.SelectMode.PARTIAL:
                        holder.checkbox.setImageResource(R.drawable.checkbox_selected_part);
                        break;
                }

                holder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!resultsShown)
                            return;
                        if (group.type == TreeNode.ItemType.THUMBNAIL) {
                            toggleItem(group);
                        } else if (group.state == TreeNode.SelectMode.CHECKED) {
                            group.applyState(TreeNode.SelectMode.UNCHECKED);
                            totalJunkSize -= group.size;
                        } else {
                            // Taking backupSize away first undoes what the checked children
                            // already added, and then the full size is added. For a group of 300
                            // with 100 selected, the total rises by 200.
                            totalJunkSize -= group.backupSize;
                            group.applyState(TreeNode.SelectMode.CHECKED);
                            totalJunkSize += group.size;
                        }
                        refreshJunkView(false, "");
                        updateCleanButton();
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Flips a whole node by its full size. It is used for thumbnail nodes, where the group and
         * its single row are the same object, so either checkbox updates both rows.
         */
        private void toggleItem(TreeNode item) {
            if (item.state == TreeNode.SelectMode.CHECKED) {
                totalJunkSize -= item.size;
                item.applyState(TreeNode.SelectMode.UNCHECKED);
            } else {
                totalJunkSize += item.size;
                item.applyState(TreeNode.SelectMode.CHECKED);
            }
            refreshJunkView(false, "");
            updateCleanButton();
        }

        /**
         * Greys the clean button and removes its listener only when every group is null or
         * UNCHECKED. Any PARTIAL, CHECKED or SCANNING group restores cleanClickListener.
         */
        final void updateCleanButton() {
            boolean allClear = true;
            final int groupCount = junkGroups.getChildCount();
            for (int i = 0; i < groupCount; i++) {
                TreeNode group = junkGroups.getChild(i);
                if (group != null && group.state != TreeNode.SelectMode.UNCHECKED) {
                    allClear = false;
                    break;
                }
            }
            if (allClear) {
                bottomButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                bottomButton.setOnClickListener(null);
            } else {
                bottomButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                bottomButton.setOnClickListener(cleanClickListener);
            }
        }
    }

    /**
     * Has two stages. Before results a press stops the scan; after results the first press starts
     * cleaning. Once cleanStarted is set neither branch runs, so later presses do nothing.
     */
    private View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first press, before results, stops the service scan and shows whatever has been
            // gathered so far. onScanCompleted(null) keeps the current tree.
            if (!resultsShown) {
                if (junkCleanService != null) {
                    junkCleanService.stopScan();
                }
                onScanCompleted(null);
            } else if (resultsShown && !cleanStarted) {
                cleanStarted = true;
                // Sizes are recalculated before the tree is handed to the service's CleanTask as
                // the clean target.
                junkGroups.recalculateSize();
                junkListAdapter.notifyDataSetChanged();
                final int groupCount = junkGroups == null ? 0 : junkGroups.getChildCount();
                for (int i = 0; i < groupCount; i++) {
                    if (!junkList.isGroupExpanded(i)) {
                        junkList.expandGroup(i);
                    }
                }
                if (junkCleanService != null) {
                    AgCS service = junkCleanService;
                    TreeNode cleanTarget = junkGroups;
                    if (service.isScanning()) {
                        service.stopScan();
                    }
                    // A CleanTask is created and started only when the service is not cleaning and
                    // holds no task, so the same tree is not cleaned twice.
                    if (!service.isCleaning()) {
                        service.phase = AgCS.CleanPhase.CLEANING;
                        if (service.cleanTask == null) {
                            service.cleanTask = service.new CleanTask(cleanTarget);
                            service.cleanTask.execute(new Void[0]);
                        }
                    }
                }
                // At 100 ms the list jumps to the first row, and at 300 ms the rows slide out, so
                // the slide runs on the scrolled list.
                junkList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        junkList.setSelectedChild(0, 0, true);
                    }
                }, 100);
                junkList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                        bottomButtonText.setText(R.string.cleaning);
                        junkListAdapter.notifyDataSetChanged();
                        junkList.setEnabled(false);

                        // The last and first visible positions differ by one less than the number
                        // of rows on screen, so the inclusive loop visits each visible row. For
                        // example, positions 0 to 5 give 5, and six rows are visited.
                        int childCount = junkList.getLastVisiblePosition() - junkList.getFirstVisiblePosition();
                        List<View> visibleChild = new ArrayList<View>();
                        for (int i = 0; i <= childCount; i++) {
                            View viewToAnimate = junkList.getChildAt(i);
                            if (viewToAnimate != null) {
                                visibleChild.add(viewToAnimate);
                            }
                        }
                        // With no row to animate, the fade starts at once. Otherwise each row
                        // starts 200 ms after the one before, and only the last row's end triggers
                        // animateOut: with four rows, the fade follows the animation that starts
                        // at 600 ms.
                        if (visibleChild.size() == 0) {
                            animateOut();
                        } else {
                            slideOutAnimations = new ArrayList<Animation>();
                            final int visibleChildCount = visibleChild.size() - 1;
                            for (int i = 0; i <= visibleChildCount; i++) {
                                final Animation tranAnim = AnimationUtils.loadAnimation(HorseJC.this, R.anim.slide_out_right);
                                tranAnim.setStartOffset(i * 200);
                                slideOutAnimations.add(tranAnim);
                                if (i == (visibleChildCount)) {
                                    tranAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            animateOut();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                                visibleChild.get(i).startAnimation(tranAnim);
                            }
                        }
                    }
                }, 300);
                // cleannow is tracked on every clean start, while the second event is logged only
                // when the screen was not opened from a notification.
                EventTracker.trackEvent(HorseJC.this, "junkclean", "cleannow");
                if (TextUtils.isEmpty(fromNotification)) {
                    AnalyticsLogger.logEvent(HorseJC.this, "fb_mobile_add_payment_info");
                }
            }
        }
    };

    /**
     * Fades the header, the button bar and the list together over 300 ms. The end handler is the
     * only place that sets cleanDone. It then saves the clean times, opens the result page with
     * the final totalJunkSize and finishes the activity.
     */
    final void animateOut() {
        animatorSet = new AnimatorSet();
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(headLayout, "alpha", 1f, 0f);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(bottomBtnLayout, "alpha", 1f, 0f);
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(junkList, "alpha", 1f, 0f);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cleanDone = true;
                // last_junk_clean_time is written with commit, which blocks until it is stored,
                // while clean_complete_last_time below uses apply, which writes in the background.
                HorseJC.this.getSharedPreferences("BC", MODE_PRIVATE).edit().putLong("last_junk_clean_time", System.currentTimeMillis()).commit();
                BoosterUtils.startBoostResultPageWithFlags(HorseJC.this, totalJunkSize, "PAGE_CLEAN",
                        false, !TextUtils.isEmpty(fromNotification));
                SharedPreferences.Editor editor = HorseJC.this.getSharedPreferences("BC", MODE_PRIVATE).edit();
                editor.putLong("clean_complete_last_time", System.currentTimeMillis());
                editor.apply();
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(alpha1, alpha2, alpha3);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new QuartOutInterpolator());
        animatorSet.start();
    }

    /**
     * Back finishes the activity and then still passes the key to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clearing the menu and returning true leaves the toolbar with no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackEvent(this, "junkclean", "null");
    }

    /**
     * Tears down in the order the flow may have reached: the bind first, then the scanning
     * spinner, then the clean animations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever the bind was made, connected or not.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        // The spinner only runs while groups are scanning, so it is cancelled only when results
        // were never shown.
        if (!resultsShown) {
            rotateAnimation.cancel();
        }
        if (cleanStarted) {
            if (slideOutAnimations != null) {
                for (Animation animation : slideOutAnimations) {
                    animation.cancel();
                    animation.setAnimationListener(null);
                }
            }
            if (junkList != null && junkListAdapter != null) {
                for (int i = 0; i < junkListAdapter.getGroupCount(); i++) {
                    View view = junkList.getChildAt(i);
                    if (view != null) {
                        view.clearAnimation();
                    }
                }
            }
            if (animatorSet != null && animatorSet.isRunning())
                animatorSet.cancel();
        }
        // Leaving before the fade-out ends, including during the scan, is logged as clean_fail.
        // Only a finished clean sets the complete flags and posts JunkCleanedEvent.
        if (!cleanDone) {
            EventTracker.trackEvent(this, "junkclean", "clean_fail");
        } else {
            BoosterUtils.setScanComplete(this, true);
            BoosterUtils.setCleanComplete(this, true);
            BoosterUtils.setCanShowJunkReminder(this, false);
            EventBus.getDefault().post(new JunkCleanedEvent());
        }
    }

    /**
     * Row views cached on each convertView's tag. Group rows also fill arrow, while child rows
     * leave it null.
     */
    private static final class ViewHolder {
        TextView titleView;
        TextView sizeView;
        ImageView checkbox;
        View checkboxLayout;
        ImageView icon;
        ImageView arrow;
        View divider1;
        View divider2;

        private ViewHolder() {
        }
    }
}
