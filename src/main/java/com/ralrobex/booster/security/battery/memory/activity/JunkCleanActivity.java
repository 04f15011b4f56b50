/*
 * Runs a junk scan through the bound AgCS cleaner service and shows its results as a tree under
 * one root TreeNode. onCreate builds four empty category groups (cache, thumbnails, memory, APK)
 * and binds the service only if no clean completed within the last minute. The listener callbacks
 * then fill the tree. Per-item progress callbacks add nodes, sum junkTotal and post status text to
 * the UI thread. Per-category finished callbacks replace a group's contents and set its selection
 * mode, and onScanCompleted swaps in the final tree once. playSlideOutAnimation and
 * playExitAnimation fade the page away, and onDestroy unbinds, cancels animations and reports the
 * outcome based on cleanDone.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.c.JunkCleanedEvent;
import com.ralrobex.booster.security.battery.memory.util.AdLoadTask;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.QuartOutInterpolator;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;
import com.idunnololz.widgets.AnimatedExpandableListView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Junk normal clean page.
 */
public class JunkCleanActivity extends BaseActivity implements AgCS.JunkCleanListener {

    /** Top layout above the listview. */
    private View headLayout;

    /** The junk size text view. */
    TextView junkSizeText;

    /** The junk size unit. */
    TextView junkSizeUnitText;

    /** The junk info. */
    TextView junkInfoText;

    /** The smooth progress bar. */
    SmoothProgressBar progressBar;

    /** The bottom button layout. */
    private View bottomBtnLayout;

    /** The bottom button. */
    View bottomButton;

    /** The bottom button text. */
    TextView bottomButtonText;

    /** The junk animated expandable list view. */
    AnimatedExpandableListView junkList;

    /** The junk list adapter. */
    JunkListAdapter junkAdapter;

    /** The rotate animation. */
    Animation rotateAnimation;

    /** The animator set. */
    private AnimatorSet animatorSet;

    /** The root junk info. */
    TreeNode rootJunk;

    /** The cache scan progress. */
    int cacheProgress;

    /** The memory scan progress. */
    int memoryProgress;

    /** The gallery scan progress. */
    int galleryProgress;

    /** The apk scan progress. */
    int apkProgress;

    /** The flag if scan finished. */
    boolean scanFinished;

    /** The flag if slide out animation started. */
    boolean animationStarted;

    /** The flag if clean done. */
    boolean cleanDone;

    /** The total junk size. */
    long junkTotal;

    /** The intent junk size. */
    private long intentJunkSize;

    /** The path separator. */
    private String pathSeparator;

    /** The cleaner service. */
    AgCS cleanerService;

    /** The service connection. */
    private ServiceConnection serviceConnection = new JunkServiceConnection(this);

    /** The flag if the cleaner service was bound. */
    private boolean serviceBound;

    /** The slide out animation queue. */
    List slideOutAnimations;

    /** The bottom button listenr. */
    View.OnClickListener bottomButtonListener = new BottomButtonClickListener(this);

    /** The toolbar. */
    private Toolbar mToolbar;

    /** The scanned paths. */
    private HashSet scannedPaths;

    /** The notification name. */
    String fromNotification;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_junk_clean);
        new AdLoadTask(this, 9, null, true).execute(new Void[0]);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.clean_function_entry_title));

        // Initialize the variables.
        rootJunk = new TreeNode(this, "root", TreeNode.ItemType.ROOT, 0, TreeNode.SelectMode.SCANNING, true);
        // Each group starts with size 0 in SCANNING mode. They are added in cache, thumbnail,
        // memory, APK order, which is the same order onScanCompleted uses when it rebuilds the
        // children.
        TreeNode group = new TreeNode(this, getString(R.string.cache_junk),
                TreeNode.ItemType.CACHE, 0, TreeNode.SelectMode.SCANNING,true);
        rootJunk.addChild(group);
        group = new TreeNode(this, getString(R.string.gallery_thumbnails),
                TreeNode.ItemType.THUMBNAIL, 0, TreeNode.SelectMode.SCANNING,true);
        rootJunk.addChild(group);
        group = new TreeNode(this, getString(R.string.memory_junk),
                TreeNode.ItemType.MEMORY, 0, TreeNode.SelectMode.SCANNING,true);
        rootJunk.addChild(group);
        group = new TreeNode(this, getString(R.string.obsolete_apks),
                TreeNode.ItemType.APK, 0, TreeNode.SelectMode.SCANNING,true);
        rootJunk.addChild(group);
        // Holds memory item names already shown, so onMemoryProgress posts each name as status
        // only once.
        scannedPaths = new HashSet();
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_linear);
        scanFinished = false;
        animationStarted = false;
        cleanDone = false;
        junkTotal = 0;
        intentJunkSize = 0;
        // Prefixed to cache item names in status text, so an item named "cache" shows as "/cache".
        pathSeparator = "/";
        cacheProgress = 0;
        memoryProgress = 0;
        galleryProgress = 0;
        apkProgress = 0;
        // Get views.
        headLayout = findViewById(R.id.head_layout);
        junkSizeText = (TextView) findViewById(R.id.junk_size_tv);
        junkSizeUnitText = (TextView) findViewById(R.id.junk_size_unit_tv);
        junkInfoText = (TextView) findViewById(R.id.junk_info_tv);

        progressBar = (SmoothProgressBar) findViewById(R.id.progressbar);
        bottomBtnLayout = findViewById(R.id.bottom_btn_layout);
        bottomButton = findViewById(R.id.bottom_btn);
        bottomButtonText = (TextView) findViewById(R.id.bottom_btn_tv);
        // While scanning, the bottom button is labelled as stop. Its clicks go to
        // BottomButtonClickListener.
        bottomButtonText.setText(R.string.stop);
        bottomButton.setOnClickListener(bottomButtonListener);
        // Set the adapter.
        junkList = (AnimatedExpandableListView) findViewById(R.id.junk_list);
        junkAdapter = new JunkListAdapter(this, this);
        junkList.setAdapter(junkAdapter);

        // handleIntent runs before the time check so that fromNotification is already set when the
        // finish branch below passes it on.
        handleIntent(getIntent());

        // The service is bound only if the current time exceeds the last clean time by
        // more than 60000 ms (one minute). Otherwise the page finishes without scanning and
        // cleanerService stays null.
        if (System.currentTimeMillis() - BoosterUtils.getCleanCompleteLastTime(this)
                > 60000L) {
            // Bind the cleaner service.
            Intent serviceIntent = new Intent(this, AgCS.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        } else {
            // Opens the result page with a size of 0 and a flag that is true only when
            // fromNotification is non-empty. Example: a clean completed 30000 ms ago gives 30000,
            // which is not > 60000, so this branch runs.
            BoosterUtils.startBoostResultPageWithFlags(this, 0L, "PAGE_CLEAN", true,
                    !TextUtils.isEmpty(fromNotification));
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        // Only an intent whose "target" extra equals "clean", ignoring case, reads junk_size and
        // the notification and toggle extras. A null intent or any other target just logs
        // "junk_clean".
        if (intent != null && intent.getStringExtra("target") != null
                && intent.getStringExtra("target").equalsIgnoreCase("clean")) {
            intentJunkSize = intent.getLongExtra("junk_size", 0);
            fromNotification = intent.getStringExtra("from_notification");
            if (fromNotification != null) {
                // After a scan timeout, both the scan-complete and clean-complete flags are
                // cleared before the notification is handled.
                if (BoosterUtils.isScanTimeout(this)) {
                    BoosterUtils.setScanComplete(this, false);
                    BoosterUtils.setCleanComplete(this, false);
                }
                NotificationHelper.setNotificationState(this, 119, false);
                EventLogger.logClean(this, "notify_clean");
                EventLogger.logNotificationClick(this, "clean_notice", fromNotification);
                EventTracker.trackEvent(this, "notification", "click_notice");
            }
            // Independent of the notification check, so an intent carrying both extras logs both
            // clean sources.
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
        // Re-reads extras and logging for a reused activity. It does not bind the service or start
        // a new scan.
        handleIntent(intent);
    }

    final void postStatus(boolean scanning, String text) {
        // runOnUiThread runs the update at once when already on the UI thread and queues it
        // otherwise. Progress callbacks pass scanning=true with a path; finished callbacks pass
        // false with empty text.
        runOnUiThread(new ProgressStatusRunnable(this, scanning, text));
    }

    @Override
    public final void onStateChanged(boolean active) {

    }

    @Override
    public final void onScanBegin() {
        // Clears the flag so a later onScanCompleted(result) is handled again.
        scanFinished = false;
        runOnUiThread(new ScanStartRunnable(this));
    }

    @Override
    public final void onCacheProgress(TreeNode item, int progress) {
        // Items arriving after cleanDone is set are ignored, so a finished clean's tree and
        // junkTotal stay fixed.
        if (!cleanDone) {
            cacheProgress = progress;
            // junkTotal is a running sum of item sizes; onScanCompleted(result) overwrites
            // rootJunk.size but never junkTotal.
            junkTotal += item.size;
            rootJunk.addChildByType(TreeNode.ItemType.CACHE, item);
            postStatus(true, pathSeparator + item.name);
        }
    }

    @Override
    public final void onMemoryProgress(TreeNode item, int progress) {
        if (!cleanDone) {
            memoryProgress = progress;
            junkTotal += item.size;
            rootJunk.addChildByType(TreeNode.ItemType.MEMORY, item);
            // A repeated name still adds its size and node, but only the first one posts status.
            // Example: two items both named "x" add both sizes and post "x" once.
            if (!scannedPaths.contains(item.name)) {
                scannedPaths.add(item.name);
                postStatus(true, item.name);
            }
        }

    }

    @Override
    public final void onThumbnailProgress(TreeNode item, int progress) {
        if (!cleanDone) {
            // -1 keeps the previous gallery progress. Example: 40 followed by -1 leaves
            // galleryProgress at 40.
            galleryProgress = progress != -1 ? progress : galleryProgress;
            junkTotal += item.size;
            rootJunk.addChildByType(TreeNode.ItemType.THUMBNAIL, item);
            // Thumbnail and APK items show their summary as status, while cache and memory items
            // show their name.
            postStatus(true, item.summary);
        }
    }

    @Override
    public final void onApkProgress(TreeNode item, int progress) {
        if (!cleanDone) {
            apkProgress = progress;
            junkTotal += item.size;
            rootJunk.addChildByType(TreeNode.ItemType.APK, item);
            postStatus(true, item.summary);
        }
    }

    @Override
    public final void onCacheFinished(TreeNode cacheCategoryInfo) {
        // Progress is set to 100 even for a null argument. A non-null category replaces the
        // existing group's size and children in place, or is added if no such group exists. With
        // no group and no argument, nothing is posted.
        cacheProgress = 100;
        TreeNode cacheInfo = rootJunk.findChildByType(TreeNode.ItemType.CACHE);
        if (cacheCategoryInfo != null) {
            if (cacheInfo == null) {
                rootJunk.addChild(cacheCategoryInfo);
                cacheInfo = cacheCategoryInfo;
            } else {
                cacheInfo.size = cacheCategoryInfo.size;
                cacheInfo.children.clear();
                cacheInfo.children.addAll(cacheCategoryInfo.children);
            }
        }
        if (cacheInfo != null) {
            // Finished cache, memory and thumbnail groups become fully CHECKED.
            cacheInfo.applyState(TreeNode.SelectMode.CHECKED);
            postStatus(false, "");
        }
    }

    @Override
    public final void onMemoryFinished(TreeNode memoryCategoryInfo) {
        // Same merge rules as onCacheFinished, applied to the MEMORY group.
        memoryProgress = 100;
        TreeNode memoryInfo = rootJunk.findChildByType(TreeNode.ItemType.MEMORY);
        if (memoryCategoryInfo != null) {
            if (memoryInfo == null) {
                rootJunk.addChild(memoryCategoryInfo);
                memoryInfo = memoryCategoryInfo;
            } else {
                memoryInfo.size = memoryCategoryInfo.size;
                memoryInfo.children.clear();
                memoryInfo.children.addAll(memoryCategoryInfo.children);
            }
        }
        if (memoryInfo != null) {
            memoryInfo.applyState(TreeNode.SelectMode.CHECKED);
            postStatus(false, "");
        }
    }

    @Override
    public final void onThumbnailFinished(TreeNode galleryCategoryInfo) {
        // Same merge rules as onCacheFinished, applied to the THUMBNAIL group.
        galleryProgress = 100;
        TreeNode galleryInfo = rootJunk.findChildByType(TreeNode.ItemType.THUMBNAIL);
        if (galleryCategoryInfo != null) {
            if (galleryInfo == null) {
                rootJunk.addChild(galleryCategoryInfo);
                galleryInfo = galleryCategoryInfo;
            } else {
                galleryInfo.size = galleryCategoryInfo.size;
                galleryInfo.children.clear();
                galleryInfo.children.addAll(galleryCategoryInfo.children);
            }
        }
        if (galleryInfo != null) {
            galleryInfo.applyState(TreeNode.SelectMode.CHECKED);
            postStatus(false, "");
        }
    }

    @Override
    public final void onApkFinished(TreeNode apkCategoryInfo) {
        // Same merge rules as onCacheFinished, applied to the APK group.
        apkProgress = 100;
        TreeNode apkInfo = rootJunk.findChildByType(TreeNode.ItemType.APK);
        if (apkCategoryInfo != null) {
            if (apkInfo == null) {
                rootJunk.addChild(apkCategoryInfo);
                apkInfo = apkCategoryInfo;
            } else {
                apkInfo.size = apkCategoryInfo.size;
                apkInfo.children.clear();
                apkInfo.children.addAll(apkCategoryInfo.children);
            }
        }

        if (apkInfo != null) {
            // Unlike the other three categories, the APK group is set to PARTIAL instead of
            // CHECKED.
            apkInfo.applyState(TreeNode.SelectMode.PARTIAL);
            postStatus(false, "");
        }
    }

    @Override
    public final void onScanCompleted(TreeNode result) {
        // Only the first completion after onScanBegin is handled, because scanFinished stays true
        // until onScanBegin clears it.
        if (!scanFinished) {
            scanFinished = true;
            if (result != null) {
                rootJunk.size = result.size;
                rootJunk.children.clear();
                // Each category is taken from result by type, in the same cache, thumbnail,
                // memory, APK order that onCreate used.
                rootJunk.children.add(result.findChildByType(TreeNode.ItemType.CACHE));
                rootJunk.children.add(result.findChildByType(TreeNode.ItemType.THUMBNAIL));
                rootJunk.children.add(result.findChildByType(TreeNode.ItemType.MEMORY));
                rootJunk.children.add(result.findChildByType(TreeNode.ItemType.APK));
            }
            // Posting through a view runs ScanCompleteRunnable on the UI thread 100 ms later,
            // whatever thread delivered the completion.
            junkInfoText.postDelayed(new ScanCompleteRunnable(this), 100);
        }
    }

    /**
     * Slides the visible list rows out one after another; with no visible
     * rows the exit animation is played at once.
     */
    final void playSlideOutAnimation() {
        // Refreshes the rows before they are measured, then disables the list so it takes no
        // touches during the animation.
        junkAdapter.notifyDataSetChanged();
        junkList.setEnabled(false);
        // getChildAt indexes from the first visible row. Example: first visible 3 and last visible
        // 7 give indices 0 to 4, which is five rows.
        int lastVisibleIndex = junkList.getLastVisiblePosition() - junkList.getFirstVisiblePosition();
        List visibleRows = new ArrayList();
        for (int i = 0; i <= lastVisibleIndex; i++) {
            View row = junkList.getChildAt(i);
            if (row != null) {
                visibleRows.add(row);
            }
        }
        if (visibleRows.size() == 0) {
            playExitAnimation();
        } else {
            // Kept in a field so onDestroy can cancel these animations and drop their listeners.
            slideOutAnimations = new ArrayList();
            int lastIndex = visibleRows.size() - 1;
            for (int i = 0; i <= lastIndex; i++) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
                // Rows start 200 ms apart, so the third row (i=2) starts at 400 ms. All rows load
                // the same animation resource, so the last one started also ends last, and only it
                // gets the listener.
                anim.setStartOffset(i * 200);
                slideOutAnimations.add(anim);
                if (i == lastIndex) {
                    anim.setAnimationListener(new SlideOutAnimationListener(this));
                }
                ((View) visibleRows.get(i)).startAnimation(anim);
            }
        }
    }

    /**
     * Play the exit animation.
     */
    final void playExitAnimation() {
        // Fades the header, the bottom button layout and the list from alpha 1 to 0 together over
        // 300 ms. The set is stored so onDestroy can cancel it while it runs.
        animatorSet = new AnimatorSet();
        ObjectAnimator headFade = ObjectAnimator.ofFloat(headLayout, "alpha", 1f, 0);
        ObjectAnimator buttonFade = ObjectAnimator.ofFloat(bottomBtnLayout, "alpha", 1f, 0);
        ObjectAnimator listFade = ObjectAnimator.ofFloat(junkList, "alpha", 1f, 0);
        animatorSet.addListener(new ExitAnimatorListener(this));
        animatorSet.playTogether(headFade, buttonFade, listFade);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new QuartOutInterpolator());
        animatorSet.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page directly, and the key event is still passed on to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true leaves an empty options menu. The toolbar home
        // button is handled in onOptionsItemSelected.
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
    protected final void onResume() {
        super.onResume();
        EventTracker.trackEvent(this, "junkclean", "null");
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Unbinds whenever onCreate bound the service, even if it has not connected yet. If it never
        // bound, as on the finish branch in onCreate, there is nothing to unbind.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        // The rotate animation is cancelled only if the scan never reached onScanCompleted.
        if (!scanFinished) {
            rotateAnimation.cancel();
        }
        if (animationStarted) {
            if (slideOutAnimations != null) {
                for (Object object : slideOutAnimations) {
                    Animation anim = (Animation) object;
                    anim.cancel();
                    anim.setAnimationListener(null);
                }
            }
            // Clear any unfinished slide out animation from the list rows.
            if (junkList != null && junkAdapter != null) {
                // The loop is bounded by group count, not by visible rows. getChildAt returns null
                // past the visible children, hence the null check.
                int size = junkAdapter.getGroupCount();
                for (int i = 0; i < size; i++) {
                    View view = junkList.getChildAt(i);
                    if (view != null) {
                        view.clearAnimation();
                    }
                }
            }
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }
        // Leaving before cleaning is reported as a failed clean; only a finished clean posts
        // JunkCleanedEvent.
        if (!cleanDone) {
            EventTracker.trackEvent(this, "junkclean", "clean_fail");
        } else {
            BoosterUtils.setScanComplete(this, true);
            BoosterUtils.setCleanComplete(this, true);
            BoosterUtils.setCanShowJunkReminder(this, false);
            EventBus.getDefault().post(new JunkCleanedEvent());
        }
    }
}
