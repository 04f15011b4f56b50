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
import com.ralrobex.booster.security.battery.memory.bean.CacheCategory;
import com.ralrobex.booster.security.battery.memory.bean.CacheInfo;
import com.ralrobex.booster.security.battery.memory.bean.CacheSource;
import com.ralrobex.booster.security.battery.memory.event.CleanStatsEvent;
import com.ralrobex.booster.security.battery.memory.util.ActionLogger;
import com.ralrobex.booster.security.battery.memory.util.AppLockPrefs;
import com.ralrobex.booster.security.battery.memory.util.DefaultInterpolator;
import com.ralrobex.booster.security.battery.memory.util.EventReporter;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.rest.service.CleanCallback;
import com.ralrobex.booster.security.battery.memory.rest.service.CleanerService;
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
public class JunkCleanActivity extends BaseActivity implements CleanCallback {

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
    CacheInfo rootJunk;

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
    CleanerService cleanerService;

    /** The service connection. */
    private ServiceConnection serviceConnection = new JunkServiceConnection(this);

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

    /**
     * Builds a fixed four-category tree, binds the cleaner service and reads the launch intent.
     * The scan only starts once the service is bound.
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_junk_clean);
        AppLockPrefs.b(this, 9);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.clean_function_entry_title));

        // Initialize the variables.
        rootJunk = new CacheInfo(this, "root", CacheCategory.ROOT, 0, CacheSource.DEFAULT, true);
        CacheInfo cacheInfo = new CacheInfo(this, getString(R.string.cache_junk),
                CacheCategory.CACHE, 0, CacheSource.DEFAULT,true);
        rootJunk.addChild(cacheInfo);
        cacheInfo = new CacheInfo(this, getString(R.string.gallery_thumbnails),
                CacheCategory.GALLERY, 0, CacheSource.DEFAULT,true);
        rootJunk.addChild(cacheInfo);
        cacheInfo = new CacheInfo(this, getString(R.string.memory_junk),
                CacheCategory.MEMORY, 0, CacheSource.DEFAULT,true);
        rootJunk.addChild(cacheInfo);
        cacheInfo = new CacheInfo(this, getString(R.string.obsolete_apks),
                CacheCategory.APK, 0, CacheSource.DEFAULT,true);
        rootJunk.addChild(cacheInfo);
        scannedPaths = new HashSet();
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_linear);
        scanFinished = false;
        animationStarted = false;
        cleanDone = false;
        junkTotal = 0;
        intentJunkSize = 0;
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
        bottomButtonText.setText(R.string.stop);
        bottomButton.setOnClickListener(bottomButtonListener);
        // Set the adapter.
        junkList = (AnimatedExpandableListView) findViewById(R.id.junk_list);
        junkAdapter = new JunkListAdapter(this, this);
        junkList.setAdapter(junkAdapter);

        // Must run before the time check below, because the else branch reads fromNotification,
        // which this call sets.
        handleIntent(getIntent());

        // The service is bound only if the current time exceeds the value from AppLockPrefs.s by
        // more than 60000 ms (one minute). Otherwise the page finishes without scanning and
        // cleanerService stays null.
        if (System.currentTimeMillis() - AppLockPrefs.s(this)
                > 60000L) {
            // Bind the cleaner service.
            Intent serviceIntent = new Intent(this, CleanerService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            AppLockPrefs.a(this, 0L, "PAGE_CLEAN", true,
                    !TextUtils.isEmpty(fromNotification));
            finish();
        }
    }

    /**
     * Only an intent whose "target" extra equals "clean" (case ignored) reads the junk size and
     * source extras. Any other intent, including null, is logged as "junk_clean".
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("target") != null
                && intent.getStringExtra("target").equalsIgnoreCase("clean")) {
            intentJunkSize = intent.getLongExtra("junk_size", 0);
            fromNotification = intent.getStringExtra("from_notification");
            if (fromNotification != null) {
                if (AppLockPrefs.d(this)) {
                    AppLockPrefs.a(this, false);
                    AppLockPrefs.b(this, false);
                }
                NotificationHelper.setNotificationState(this, 119, false);
                ActionLogger.a(this, "notify_clean");
                ActionLogger.b(this, "clean_notice", fromNotification);
                EventReporter.a(this, "notification", "click_notice");
            }
            String fromToggle = intent.getStringExtra("from_toggle");
            if (fromToggle != null) {
                ActionLogger.a(this, "toggle_clean");
                EventReporter.a(this, "notification", "click_toggle");
            }
        } else {
            ActionLogger.a(this, "junk_clean");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads extras from the new intent but does not start a new scan.
        handleIntent(intent);
    }

    /**
     * Posts to the UI thread so callers on any thread can update views.
     */
    final void postStatus(boolean scanning, String text) {
        runOnUiThread(new ProgressStatusRunnable(this, scanning, text));
    }

    @Override
    public final void onConnectionChanged(boolean active) {

    }

    @Override
    public final void onScanStarted() {
        // Clears the flag so a later onScanComplete is handled again.
        scanFinished = false;
        runOnUiThread(new ScanStartRunnable(this));
    }

    @Override
    public final void onCacheItemFound(CacheInfo cacheInfo, int progress) {
        // Items reported after cleaning are ignored, so neither the tree nor junkTotal changes.
        if (!cleanDone) {
            cacheProgress = progress;
            // junkTotal is a running sum of item sizes; onScanComplete overwrites rootJunk.size
            // but never junkTotal.
            junkTotal += cacheInfo.size;
            rootJunk.addChild(CacheCategory.CACHE, cacheInfo);
            postStatus(true, pathSeparator + cacheInfo.name);
        }
    }

    @Override
    public final void onMemoryItemFound(CacheInfo cacheInfo, int progress) {
        if (!cleanDone) {
            memoryProgress = progress;
            junkTotal += cacheInfo.size;
            rootJunk.addChild(CacheCategory.MEMORY, cacheInfo);
            // Shows each memory item name in the status line only once, even if the same name is
            // reported again.
            if (!scannedPaths.contains(cacheInfo.name)) {
                scannedPaths.add(cacheInfo.name);
                postStatus(true, cacheInfo.name);
            }
        }

    }

    @Override
    public final void onGalleryItemFound(CacheInfo cacheInfo, int progress) {
        if (!cleanDone) {
            // A progress of -1 keeps the previous gallery progress instead of storing -1.
            galleryProgress = progress != -1 ? progress : galleryProgress;
            junkTotal += cacheInfo.size;
            rootJunk.addChild(CacheCategory.GALLERY, cacheInfo);
            postStatus(true, cacheInfo.path);
        }
    }

    @Override
    public final void onApkItemFound(CacheInfo cacheInfo, int progress) {
        if (!cleanDone) {
            apkProgress = progress;
            junkTotal += cacheInfo.size;
            rootJunk.addChild(CacheCategory.APK, cacheInfo);
            postStatus(true, cacheInfo.path);
        }
    }

    @Override
    public final void onCacheCategoryDone(CacheInfo cacheCategoryInfo) {
        cacheProgress = 100;
        CacheInfo cacheInfo = rootJunk.findChild(CacheCategory.CACHE);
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
            cacheInfo.setSource(CacheSource.DONE);
            postStatus(false, "");
        }
    }

    @Override
    public final void onMemoryCategoryDone(CacheInfo memoryCategoryInfo) {
        memoryProgress = 100;
        CacheInfo memoryInfo = rootJunk.findChild(CacheCategory.MEMORY);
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
            memoryInfo.setSource(CacheSource.DONE);
            postStatus(false, "");
        }
    }

    @Override
    public final void onGalleryCategoryDone(CacheInfo galleryCategoryInfo) {
        galleryProgress = 100;
        CacheInfo galleryInfo = rootJunk.findChild(CacheCategory.GALLERY);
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
            galleryInfo.setSource(CacheSource.DONE);
            postStatus(false, "");
        }
    }

    @Override
    public final void onApkCategoryDone(CacheInfo apkCategoryInfo) {
        apkProgress = 100;
        CacheInfo apkInfo = rootJunk.findChild(CacheCategory.APK);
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
            apkInfo.setSource(CacheSource.PARTIAL);
            postStatus(false, "");
        }
    }

    @Override
    public final void onScanComplete(CacheInfo cacheInfo) {
        if (!scanFinished) {
            scanFinished = true;
            if (cacheInfo != null) {
                rootJunk.size = cacheInfo.size;
                rootJunk.children.clear();
                rootJunk.children.add(cacheInfo.findChild(CacheCategory.CACHE));
                rootJunk.children.add(cacheInfo.findChild(CacheCategory.GALLERY));
                rootJunk.children.add(cacheInfo.findChild(CacheCategory.MEMORY));
                rootJunk.children.add(cacheInfo.findChild(CacheCategory.APK));
            }
            // The 100 ms delay lets status updates already queued by postStatus run first.
            junkInfoText.postDelayed(new ScanCompleteRunnable(this), 100);
        }
    }

    /**
     * Slides the visible list rows out one after another; with no visible
     * rows the exit animation is played at once.
     */
    final void playSlideOutAnimation() {
        junkAdapter.notifyDataSetChanged();
        junkList.setEnabled(false);
        // Visible rows are child views 0..(last - first). For example, with rows 3 through 7
        // visible the loop reads children 0 to 4.
        int lastVisibleIndex = junkList.getLastVisiblePosition() - junkList.getFirstVisiblePosition();
        List visibleRows = new ArrayList();
        // getChildAt may return null, so only existing rows are animated.
        for (int i = 0; i <= lastVisibleIndex; i++) {
            View row = junkList.getChildAt(i);
            if (row != null) {
                visibleRows.add(row);
            }
        }
        // With nothing to slide, the exit fade starts at once so the page still finishes its
        // transition.
        if (visibleRows.size() == 0) {
            playExitAnimation();
        } else {
            slideOutAnimations = new ArrayList();
            int lastIndex = visibleRows.size() - 1;
            for (int i = 0; i <= lastIndex; i++) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
                // Staggers the rows by 200 ms each. With four rows they start at 0, 200, 400 and
                // 600 ms.
                anim.setStartOffset(i * 200);
                slideOutAnimations.add(anim);
                // The listener goes on the last, latest-starting row only, so the follow-up runs
                // once, after every row has started sliding.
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
        animatorSet = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(headLayout, "alpha", 1f, 0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(bottomBtnLayout, "alpha", 1f, 0);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(junkList, "alpha", 1f, 0);
        animatorSet.addListener(new ExitAnimatorListener(this));
        animatorSet.playTogether(anim1, anim2, anim3);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DefaultInterpolator());
        animatorSet.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page and the key is still passed to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu but returns true, so an empty menu is shown.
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
        EventReporter.a(this, "junkclean", "null");
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Unbinds only when the service was connected. If it never bound, as on the finish branch
        // in onCreate, there is nothing to unbind.
        if (cleanerService != null) {
            unbindService(serviceConnection);
        }
        if (!scanFinished) {
            // The rotate animation only needs cancelling while a scan was still running.
            rotateAnimation.cancel();
        }
        if (animationStarted) {
            if (slideOutAnimations != null) {
                for (Object object : slideOutAnimations) {
                    Animation anim = (Animation) object;
                    anim.cancel();
                    // Dropping the listeners keeps a cancelled slide-out from starting the exit
                    // animation on a destroyed page.
                    anim.setAnimationListener(null);
                }
            }
            // Clear any unfinished slide out animation from the list rows.
            if (junkList != null && junkAdapter != null) {
                int size = junkAdapter.getGroupCount();
                // Loops over the group count, but getChildAt returns null past the visible rows,
                // which the null check skips.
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
        // CleanStatsEvent.
        if (!cleanDone) {
            EventReporter.a(this, "junkclean", "clean_fail");
        } else {
            AppLockPrefs.a(this, true);
            AppLockPrefs.b(this, true);
            AppLockPrefs.d(this, false);
            EventBus.getDefault().post(new CleanStatsEvent());
        }
    }
}
