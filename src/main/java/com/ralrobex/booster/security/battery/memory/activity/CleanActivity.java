/*
 * Runs the junk scan and clean screen. onCreate binds the cleaner service, and the CleanerCallback
 * methods relay scan progress and completion to messageHandler as messages with what 0 and 1. The
 * header, list, bottom progress bar and bottom button are then driven by a chain of animators
 * whose listeners are separate classes. The static helpers take the activity as a parameter, which
 * lets those listener and handler classes call into it. Ad slot 9 is loaded at creation, and a
 * native ad is bound into a view pinned to the bottom of the ad layout. onDestroy cancels the
 * animators, drops queued messages, unbinds the service and, only when cleanSucceeded is set,
 * records completion.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.ads.AdReporter;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.bean.JunkItem;
import com.ralrobex.booster.security.battery.memory.c.JunkCleanedEvent;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;
import com.ralrobex.booster.security.battery.memory.rest.service.CleanerCallback;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.view.NativeAdLayout;
import com.ralrobex.booster.security.battery.memory.view.RotateLoading;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.manager.AdInfo;
import com.fw.basemodules.ad.manager.AdListener;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.manager.NativeAdInfo;
import com.fw.basemodules.ad.util.AdUtils;
import com.fw.basemodules.report.data.AdEventInfo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 垃圾清理界面
 */
public class CleanActivity extends BaseActivity implements CleanerCallback {

    ProgressBar bottomProgressBar;
    ValueAnimator cleanAnimator;
    ValueAnimator scanAnimator;
    ValueAnimator progressAnimator;
    ObjectAnimator pendingAnimator;
    ObjectAnimator loadingAnimator;
    AnimatorSet slideAnimatorSet;
    List slideOutAnimations;
    ArrayAdapter adapter;
    /**
     * Total junk in bytes. It is taken from the launching intent, or from the "BC" preferences, or
     * from a random value, in that order. It is the denominator for the bottom progress bar and is
     * split two thirds and one third in the summary.
     */
    long junkSize;
    /**
     * Count shown as useless files. It is filled the same way as junkSize and is also the end
     * value of the scan animation.
     */
    int uselessCount;
    private Toolbar toolbar;
    private NativeAd nativeAd;
    TextView cleanSizeText;
    View completeLayout;
    RelativeLayout adLayout;
    private int actionBarHeight;
    /**
     * Pixel distance the loading header and list slide up in showCleanSummary;
     * restoreLoadingLayout slides the header back by the same amount.
     */
    int loadingTranslation;
    AgCS cleanerService;
    NativeAdLayout adView;
    /**
     * Set in showCleanSummary once the scan has finished and the summary list is built.
     */
    private boolean readyToClean;
    private AdManager adManager;
    RotateLoading rotateLoading;
    TextView junkInfoText;
    TextView scanStatusText;
    ImageView completeIcon;
    View loadingLayout;
    View scanningLayout;
    View scanLoadingLayout;
    ListView listView;
    View bottomButtonLayout;
    View cleanButtonBg;
    View timeProgressLayout;
    ImageView bottomButtonIcon;
    CircleProgressBar timeProgressBar;
    TextView timeProgressText;
    TextView stopButton;

    /**
     * Once true, onScanProgress and onScanFinished stop posting messages, so the scan animation
     * alone drives the screen.
     */
    boolean scanStarted = false;
    private boolean notificationHandled = false;
    /**
     * Read in onDestroy to choose between persisting the completed state and logging a failure;
     * set only through markCleanSucceeded.
     */
    boolean cleanSucceeded = false;
    /**
     * Passed to bindService in onCreate and to unbindService in onDestroy, so the same instance
     * must stay in this field.
     */
    private ServiceConnection cleanerConnection = new CleanerServiceConnection(this);
    boolean loadingShown = false;
    View.OnClickListener cleanClickListener = new CleanButtonClickListener(this);
    Animator.AnimatorListener animatorListener = new ScanAnimatorListener(this);
    /**
     * Receives the what 0 and what 1 messages built in onScanProgress and onScanFinished; its
     * queue is emptied in onDestroy.
     */
    private CleanHandler messageHandler = new CleanHandler(this);
    private boolean adLoaded = false;
    private AdListener adLoadListener = new CleanAdListener(this);
    private AdListener adEventListener = new ResultAdListener(this);

    // Picks the path of an item, wrapping the index around the list size
    static String getItemPath(int index, List items) {
        String path;
        if (items != null && !items.isEmpty()) {
            int safeIndex;
            if (index < 0) {
                safeIndex = 0;
            } else {
                safeIndex = index;
            }
            // A negative index becomes 0. An index past the end wraps: with 3 items, index 7 reads
            // item 7 % 3 = 1, and index 2 reads item 2 directly.
            JunkItem item = (JunkItem) items.get(safeIndex
                    > items.size() - 1 ? index % items.size() : safeIndex);
            // Items with a null or empty path yield null rather than an empty string, as does a
            // null or empty list.
            path = item != null && !TextUtils.isEmpty(item.path) ? item.path : null;
        } else {
            path = null;
        }
        return path;
    }

    static void startCleaningAnimation(CleanActivity activity, long size) {
        activity.cleanSizeText.setText(BoosterUtils.formatFileSize(size));
        activity.completeLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        if (!activity.rotateLoading.started) {
            activity.rotateLoading.start();
        }
        activity.timeProgressLayout.setVisibility(View.GONE);
        activity.bottomButtonIcon.setVisibility(View.VISIBLE);
        activity.bottomButtonIcon.setImageResource(R.drawable.ic_clean_on_button);
        activity.loadingLayout.setBackgroundResource(R.drawable.clean_progressbar_bg_circle);
        // The animation counts from the full size down to 0 over three seconds; both listeners
        // receive the start value as a float.
        float from = size;
        activity.cleanAnimator = new ValueAnimator();
        // setObjectValues with Float objects leaves the evaluator unset, so the listeners must
        // cast getAnimatedValue to Float.
        activity.cleanAnimator.setObjectValues(new Object[]{Float.valueOf(from), Float.valueOf(0.0F)});
        activity.cleanAnimator.setDuration(3000L);
        activity.cleanAnimator.addUpdateListener(new CleanProgressUpdateListener(activity, from));
        activity.cleanAnimator.addListener(new CleanEndListener(activity, from));
        activity.cleanAnimator.start();
    }

    static void refreshProgress(CleanActivity activity, long size, long total) {
        activity.updateProgress(size, total);
    }

    static void bindNativeAd(CleanActivity activity, AdInfo adInfo) {
        activity.showNativeAd(adInfo);
    }

    static void fadeInCompleteLayout(CleanActivity activity, boolean cleaned) {
        YoYo.AnimationComposer composer = YoYo.with(Techniques.FadeIn);
        composer.interpolate(new AccelerateDecelerateInterpolator());
        YoYo.AnimationComposer withListener = composer.withListener(new CompleteFadeInListener(activity, cleaned));
        withListener.duration(500L);
        withListener.playOn(activity.completeLayout);
    }

    /**
     * Acts only when an ad view exists and the new ad carries an ad object; otherwise the current
     * view and its ad are kept.
     */
    static void replaceAdView(CleanActivity activity, AdInfo adInfo) {
        if (activity.adView != null && adInfo != null && adInfo.getAdObject() != null) {
            // The ad bound to the old view is released with it.
            if (activity.nativeAd != null) {
                activity.nativeAd.unregisterView();
            }
            activity.adLayout.removeView(activity.adView);
            activity.adView = null;
            // addAdView builds a new view only because adView was just set to null, and
            // showNativeAd binds only into a view that has no ad yet.
            activity.addAdView();
            activity.showNativeAd(adInfo);
        }
    }

    static void startScanAnimation(CleanActivity activity) {
        // Set first so the service callbacks stop forwarding scan updates while this animation
        // runs.
        activity.scanStarted = true;
        activity.updateButtonState(0);
        // Values from the intent take priority; the preferences saved by an earlier scan are read
        // only when the intent gave 0.
        if (activity.junkSize == 0L) {
            activity.junkSize = activity.getSharedPreferences("BC", MODE_PRIVATE).getLong("scanned_junk_size", 0L);
        }
        if (activity.uselessCount == 0) {
            activity.uselessCount = activity == null ? 0
                    : activity.getSharedPreferences("BC", MODE_PRIVATE).getInt("scanned_empty_files_count", 0);
        }
        // Fall back to random values when nothing was scanned before
        if (activity.junkSize == 0L) {
            // nextInt(12) gives 0 to 11, so the size is 200 to 1300 MB; a draw of 5 gives 700 MB,
            // which is 734003200 bytes.
            activity.junkSize = (new Random().nextInt(12) * 100 + 200) * 1024 * 1024L;
        }
        if (activity.uselessCount == 0) {
            // Gives a count from 100 to 399.
            activity.uselessCount = new Random().nextInt(300) + 100;
        }
        if (!activity.rotateLoading.started) {
            activity.rotateLoading.start();
        }
        float count = activity.uselessCount;
        long size = activity.junkSize;
        List items = activity.getCleanableItems();
        activity.scanAnimator = new ValueAnimator();
        // Counts from 0 up to uselessCount over two seconds; the update listener also gets the
        // byte size and the item list that getCleanableItems returns.
        activity.scanAnimator.setObjectValues(new Object[]{Float.valueOf(0.0F), Float.valueOf(count)});
        activity.scanAnimator.setDuration(2000L);
        activity.scanAnimator.addUpdateListener(new ScanProgressUpdateListener(activity, size, count, items));
        activity.scanAnimator.addListener(activity.animatorListener);
        activity.scanAnimator.start();
    }

    static void slideOutListItems(CleanActivity activity) {
        activity.slideOutAnimations = new ArrayList<>();
        // Only rows that exist as children of the list get an animation. Each starts 200 ms after
        // the previous one, so with three rows the starts fall at 0, 200 and 400 ms.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            View target = activity.listView.getChildAt(i);
            if (target != null) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                animation.setStartOffset(i * 200);
                // The finish listener goes on the row at the last adapter position, so it is
                // attached only when that row has a child view.
                if (i == activity.adapter.getCount() - 1) {
                    animation.setAnimationListener(new SlideOutListener(activity));
                }
                // Kept so onDestroy can cancel these animations and drop their listeners.
                activity.slideOutAnimations.add(animation);
                target.startAnimation(animation);
            }
        }
    }

    static void startTimeProgress(CleanActivity activity) {
        activity.timeProgressLayout.setVisibility(View.VISIBLE);
        activity.bottomButtonIcon.setVisibility(View.GONE);
        // The bottom button is clickable only from this point; onCreate disables it and clears its
        // listener.
        activity.bottomButtonLayout.setEnabled(true);
        activity.bottomButtonLayout.setOnClickListener(activity.cleanClickListener);
        activity.timeProgressBar.setMax(100);
        // Runs 0 to 100 over four seconds against a max of 100, so each animated value is also the
        // percentage.
        activity.progressAnimator = ValueAnimator.ofInt(new int[]{0, 100});
        activity.progressAnimator.addUpdateListener(new TimeProgressUpdateListener(activity));
        activity.progressAnimator.addListener(new TimeProgressEndListener(activity));
        activity.progressAnimator.setDuration(4000L);
        activity.progressAnimator.start();
        // Stops the pulse that updateButtonState started on the button background before switching
        // to the bordered look.
        activity.cleanButtonBg.clearAnimation();
        activity.cleanButtonBg.setBackgroundResource(R.drawable.clean_btn_border);
    }

    static void slideInAdView(CleanActivity activity) {
        YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideInUp);
        composer.duration(300L);
        YoYo.AnimationComposer withListener = composer.withListener(new AdSlideInListener(activity));
        withListener.interpolate(new AccelerateDecelerateInterpolator());
        withListener.playOn(activity.adView);
    }

    static boolean markCleanSucceeded(CleanActivity activity) {
        activity.cleanSucceeded = true;
        return true;
    }

    static void restoreLoadingLayout(CleanActivity activity) {
        // Reverses the slide from showCleanSummary for the header only. It moves from minus
        // loadingTranslation back to 0, and the list keeps its offset.
        activity.loadingAnimator = ObjectAnimator.ofFloat(activity.scanLoadingLayout, "translationY",
                new float[]{-activity.loadingTranslation, 0.0F});
        activity.loadingAnimator.addListener(new LoadingRestoreListener(activity));
        activity.loadingAnimator.setDuration(500L);
        activity.loadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        activity.loadingAnimator.start();
    }

    static void showCleaningState(CleanActivity activity) {
        activity.updateButtonState(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        adManager = AdManager.getInstance(getApplicationContext());
        // Ad slot 9 starts loading before the views exist; adLoadListener stays registered until
        // onDestroy unregisters and releases the slot.
        adManager.loadAd(9);
        adManager.registerListener(9, adLoadListener);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.junk_files));
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        completeLayout = findViewById(R.id.id_clean_complete_layout);
        cleanSizeText = (TextView) findViewById(R.id.clean_files_size);
        scanningLayout = findViewById(R.id.scanning_layout);
        scanLoadingLayout = findViewById(R.id.scan_loading_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        listView = (ListView) findViewById(R.id.lv);
        rotateLoading = (RotateLoading) findViewById(R.id.scan_loading);
        completeIcon = (ImageView) findViewById(R.id.id_clean_complete_icon);
        junkInfoText = (TextView) findViewById(R.id.junk_files_info);
        scanStatusText = (TextView) findViewById(R.id.scan_status);
        bottomButtonLayout = findViewById(R.id.clean_bottom_btn_layout);
        cleanButtonBg = findViewById(R.id.clean_btn_bg);
        bottomButtonIcon = (ImageView) findViewById(R.id.clean_bottom_btn_tag_icon);
        timeProgressLayout = findViewById(R.id.timeProgressbarLayout);
        timeProgressBar = (CircleProgressBar) findViewById(R.id.timeProgressbar);
        timeProgressText = (TextView) findViewById(R.id.timeProgress);
        stopButton = (TextView) findViewById(R.id.clean_stop_btn);
        bottomProgressBar = (ProgressBar) findViewById(R.id.clean_bottom_progressBar);
        // The button stays disabled with no click listener until startTimeProgress enables it.
        bottomButtonLayout.setEnabled(false);
        bottomButtonLayout.setOnClickListener(null);
        actionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
        loadingTranslation = getResources().getDimensionPixelSize(R.dimen.clean_loading_layout_translation);
        // The ad view is created hidden so it takes up its place in the layout only once it is
        // shown.
        addAdView();
        adView.setVisibility(View.GONE);
        // The intent is read before the service is bound, so junkSize and uselessCount from a
        // notification or toggle are set before any scan callback arrives.
        handleIntent(getIntent());
        bindService(new Intent(this, AgCS.class), cleanerConnection, Service.BIND_AUTO_CREATE);
    }

    private void handleIntent(Intent intent) {
        // Only a "target" extra equal to "clean", in any letter case, reads the sizes. The extras
        // default to 0, which later triggers the preference and random fallbacks.
        if (intent != null && intent.getStringExtra("target") != null && intent.getStringExtra("target").equalsIgnoreCase("clean")) {
            junkSize = intent.getLongExtra("junk_size", 0L);
            uselessCount = intent.getIntExtra("useless_count", 0);
            // Click notification
            String fromNotify = intent.getStringExtra("from_notification");
            if (fromNotify != null) {
                // After a scan timeout, the stored scan and clean completion flags are cleared, so
                // the next finished clean sets them again in onDestroy.
                if (BoosterUtils.isScanTimeout(this)) {
                    BoosterUtils.setScanComplete(this, false);
                    BoosterUtils.setCleanComplete(this, false);
                    notificationHandled = true;
                }
                // Clears the state kept for notification 119 whether or not the scan had timed
                // out.
                NotificationHelper.setNotificationState(this, 119, false);
                // Log event
                EventLogger.logClean(this, "notify_clean");
                EventLogger.logNotificationClick(this, "clean_notice", fromNotify);
                EventTracker.trackEvent(this, "notification", "click_notice");
            }
            // Click toggle
            if (intent.getStringExtra("from_toggle") != null) {
                EventLogger.logClean(this, "toggle_clean");
                EventTracker.trackEvent(this, "notification", "click_toggle");
            }
        } else {
            // Click function
            EventLogger.logClean(this, "junk_clean");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reads the new extras too, but the scan state already on screen is not
        // reset.
        handleIntent(intent);
    }

    final List getCleanableItems() {
        // Falls back to the installed package names, plus the DCIM .thumbnails folder when it
        // exists, if the service gives no items.
        List itemList = CleanerServiceConnection.junkItems(cleanerService);
        if (itemList == null || itemList.isEmpty()) {
            // GET_META_DATA only adds each package's meta-data; only packageName is used here.
            List<ApplicationInfo> appInfos = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            itemList = new ArrayList<>();
            for (ApplicationInfo info : appInfos) {
                JunkItem appItem = new JunkItem();
                appItem.path = info.packageName;
                itemList.add(appItem);
            }
            // Gallery thumbnails folder
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
            if (file.exists()) {
                JunkItem galleryItem = new JunkItem();
                galleryItem.path = file.getPath();
                itemList.add(galleryItem);
            }
        }
        return itemList;
    }

    @Override
    public final void onScanProgress(int progress, long junkSize, String path) {
        // Service callbacks can arrive off the main thread, so they are packed into a Bundle and
        // posted to the handler rather than touching views here.
        if (!scanStarted) {
            Bundle bundle = new Bundle();
            bundle.putInt("count", progress);
            bundle.putLong("size", junkSize);
            bundle.putString("path", path);
            Message message = new Message();
            message.obj = bundle;
            message.what = 0;
            messageHandler.sendMessage(message);
        }
    }

    final void showScanResult(long junkSize, String path) {
        if (!rotateLoading.started) {
            rotateLoading.start();
        }
        if (bottomProgressBar.getVisibility() == View.GONE) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }
        // Current junk size and unit
        String[] size = BoosterUtils.splitFileSize(junkSize);
        String sizeAndUnit = size[0] + " " + size[1];
        // splitFileSize returns the number and the unit separately. Only the number is enlarged
        // 1.8 times inside the combined "number unit" text.
        BoosterUtils.setHighlightText(this, junkInfoText, 1.8f, size[0], sizeAndUnit, R.color.white);

        stopButton.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        scanningLayout.setVisibility(View.VISIBLE);
        completeLayout.setVisibility(View.GONE);
        scanStatusText.setText(path);
        // Update bottom progress bar
        updateProgress(junkSize, this.junkSize);
    }

    private void updateProgress(long junkSize, long totalJunk) {
        if (totalJunk > 0) {
            // For example, 300 MB found of 600 MB expected gives 300 * 100 / 600 = 50 percent.
            int percentage = (int) (junkSize * 100 / totalJunk);
            bottomProgressBar.setProgress(percentage);
        } else {
            // fake progress against an assumed total of 800 MB
            if (junkSize >= 800 * 1024 * 1024) {
                bottomProgressBar.setProgress(95);
            } else {
                long step = 800 * 1024 * 1024 - junkSize;
                // Integer division makes this true while the remainder is below about 6 percent.
                // At 760 MB the remainder is 40 MB, and 40 * 100 / 800 = 5, so the bar shows 90.
                if (step * 100 / (800 * 1024 * 1024) <= 5) {
                    bottomProgressBar.setProgress(90);
                } else {
                    // At 400 MB this gives 400 * 100 / 800 = 50.
                    int percentage = (int) (junkSize * 100 / (800 * 1024 * 1024));
                    bottomProgressBar.setProgress(percentage);
                }
            }
        }
    }

    @Override
    public final void onScanFinished() {
        // Ignored once the scan animation has taken over, so the summary is not rebuilt by a late
        // service callback.
        if (!scanStarted) {
            Message message = new Message();
            message.what = 1;
            messageHandler.sendMessage(message);
        }
    }

    final void showCleanSummary() {
        readyToClean = true;
        if (rotateLoading.started) {
            // Stops the spinner only if it runs, the same check the start calls make.
            rotateLoading.stop();
        }
        loadingLayout.setBackgroundResource(R.drawable.clean_white_stroke_circle);
        scanStatusText.setText(getString(R.string.ready_clean));
        bottomProgressBar.setProgress(100);

        List<SummaryItem> summary = new ArrayList<SummaryItem>();

        // Cache junk
        SummaryItem cacheFormat = new SummaryItem();
        cacheFormat.name = getString(R.string.cache_junk);
        // Splits the total by integer division, two thirds to cache and one third to gallery. 900
        // MB shows as 600 MB and 300 MB; 1000 bytes shows as 666 and 333.
        cacheFormat.value = BoosterUtils.formatFileSize(junkSize * 2L / 3L);
        summary.add(cacheFormat);

        // Gallery junk
        SummaryItem galleryFormat = new SummaryItem();
        galleryFormat.name = getString(R.string.gallery_thumbnails);
        galleryFormat.value = BoosterUtils.formatFileSize(junkSize / 3L);
        summary.add(galleryFormat);

        // Useless files
        SummaryItem appFormat = new SummaryItem();
        appFormat.name = getString(R.string.useless_files);
        int useless = uselessCount;
        // A zero count is shown as a random value from 100 to 499, and uselessCount itself stays
        // 0.
        appFormat.value = String.valueOf(useless == 0 ? new Random().nextInt(400) + 100 : useless);
        summary.add(appFormat);

        adapter = new SummaryAdapter(this, this, summary, summary);
        listView.setAdapter(adapter);

        // Slide up the loading header and the list
        slideAnimatorSet = new AnimatorSet();
        // Header and list move up together by loadingTranslation over half a second;
        // SummarySlideListener is notified of the set's progress.
        ObjectAnimator slideOutHeader = ObjectAnimator.ofFloat(scanLoadingLayout, "translationY", new float[] {0f, -loadingTranslation});
        ObjectAnimator slideOutMainFrame = ObjectAnimator.ofFloat(listView, "translationY", new float[] {0f, -loadingTranslation});
        slideAnimatorSet.addListener(new SummarySlideListener(this));
        slideAnimatorSet.playTogether(slideOutHeader, slideOutMainFrame);
        slideAnimatorSet.setDuration(500L);
        slideAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimatorSet.start();
    }

    @Override
    public final void onCleanResult(boolean success) {}

    final void addAdView() {
        // The null check keeps a single ad view in the layout; replaceAdView clears the field
        // first to get a new one.
        if (adView == null) {
            adView = new NativeAdLayout(this, NativeAdLayout.DEFAULT_TYPE);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the ad to the bottom of the ad layout at its own size.
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLayout.addView(adView, rl);
        }
    }

    private void updateButtonState(int state) {
        // State 0 is scanning and state 1 is cleaning. Any other value only hides the time
        // progress and starts the pulse.
        if (state == 0) {
            bottomButtonIcon.setImageResource(R.drawable.action_resource_search);
            stopButton.setText(R.string.scanning);
        } else if (state == 1) {
            bottomButtonIcon.setImageResource(R.drawable.ic_clean_on_button);
            stopButton.setText(R.string.cleaning);
        }
        timeProgressLayout.setVisibility(View.GONE);
        // The pulse keeps running until startTimeProgress or onDestroy clears it from the button
        // background.
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.fade_in_fade_out);
        cleanButtonBg.startAnimation(pulse);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with a cleared menu keeps the menu empty while the toolbar's back icon
        // still works.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back icon closes the screen; the item is still passed to the superclass.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotateLoading != null) {
            rotateLoading.stop();
        }
        if (scanAnimator != null) {
            // Each animator is cancelled and its listeners dropped, so none of them keeps this
            // activity or calls into it after destruction.
            scanAnimator.cancel();
            scanAnimator.removeAllListeners();
        }
        if (cleanAnimator != null) {
            cleanAnimator.cancel();
            cleanAnimator.removeAllListeners();
        }
        if (pendingAnimator != null) {
            pendingAnimator.cancel();
            pendingAnimator.removeAllListeners();
        }
        if (cleanerService != null) {
            // Stops a scan that is still running in the bound service before the connection is
            // released.
            cleanerService.stopScan();
        }
        if (slideAnimatorSet != null) {
            slideAnimatorSet.cancel();
            slideAnimatorSet.removeAllListeners();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
        }
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator.removeAllListeners();
        }
        if (cleanButtonBg != null) {
            cleanButtonBg.clearAnimation();
        }
        if (adManager != null) {
            // Both ad slots used here are released: slot 9 with the load listener and slot 11 with
            // the event listener.
            adManager.unregisterListener(9, adLoadListener);
            adManager.release(9);
            adManager.unregisterListener(11, adEventListener);
            adManager.release(11);
        }
        if (slideOutAnimations != null) {
            for (Animation animation : (List<Animation>) slideOutAnimations) {
                animation.cancel();
                animation.setAnimationListener(null);
            }
        }
        if (listView != null && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View target = listView.getChildAt(i);
                if (target != null) {
                    target.clearAnimation();
                }
            }
        }
        if (messageHandler != null) {
            // Passing null removes every pending message, so queued scan progress or finish
            // messages never reach the destroyed views.
            messageHandler.removeCallbacksAndMessages(null);
        }
        // Unregister ad view
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        // Matches the bindService call in onCreate and runs on every exit.
        unbindService(cleanerConnection);
        // Log failure event
        if (!cleanSucceeded) {
            EventTracker.trackEvent(this, "junkclean", "clean_fail");
        } else {
            BoosterUtils.setScanComplete(this, true);
            BoosterUtils.setCleanComplete(this, true);
            BoosterUtils.setCanShowJunkReminder(this, false);
            EventBus.getDefault().post(new JunkCleanedEvent());
        }
    }

    private void showNativeAd(AdInfo adInfo) {
        // adInfo must be a NativeAdInfo, because it is cast without a check.
        NativeAd ad = ((NativeAdInfo) adInfo).getNativeAd();
        if (ad != null) {
            // The ad binds only into an empty view. The report is sent only when it binds. Only a
            // bound ad is kept, so onDestroy unregisters the one the view shows.
            if (adView != null && adView.getNativeAd() == null) {
                nativeAd = ad;
                adView.setNativeAdContent(ad);
                // Log report
                AdEventInfo eventInfo = new AdEventInfo();
                // The report takes the source, placement and unit from adInfo and a description of
                // the ad built by AdUtils.
                eventInfo.source = adInfo.getSourceType();
                eventInfo.description = AdUtils.describe(ad);
                eventInfo.placementId = adInfo.getPlacementId();
                eventInfo.unitId = adInfo.getUnitId();
                AdReporter.report(getApplicationContext(), eventInfo);
            }
        }
    }
}
