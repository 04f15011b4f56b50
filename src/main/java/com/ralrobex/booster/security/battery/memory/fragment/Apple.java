/*
 * Home screen fragment that scores memory use on a circular gauge, shows RAM and storage gauges,
 * and opens the feature screens from entry tiles. After the activity is created it waits 300 ms,
 * then either starts a boost (when opened from the boost link) or scores the current RAM use.
 * updateScore sets the gauge and, 1.9 s later, swaps the number for a rating card; that leads into
 * animateBoostButton, whose end opens the boost result page or runs a deferred boost. BoostTask
 * scans and reports progress on a worker thread, nudging the score upward, then rescores. The
 * fields isBoosting, pendingBoost, baseScore and junkTotal are shared by the task, the animation
 * callbacks and the EventBus handlers, which refresh the gauges and the junk reminder when other
 * screens post events.
 */
package com.ralrobex.booster.security.battery.memory.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BearMg;
import com.ralrobex.booster.security.battery.memory.animal.BearSMg;
import com.ralrobex.booster.security.battery.memory.animal.CarrotPt;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.animal.HorseJC;
import com.ralrobex.booster.security.battery.memory.animal.Tiger;
import com.ralrobex.booster.security.battery.memory.animal.TigerGd;
import com.ralrobex.booster.security.battery.memory.b.BounceScaleAnimator;
import com.ralrobex.booster.security.battery.memory.b.GrowScaleAnimator;
import com.ralrobex.booster.security.battery.memory.c.JunkCleanedEvent;
import com.ralrobex.booster.security.battery.memory.event.BoostFinishEvent;
import com.ralrobex.booster.security.battery.memory.c.JunkSizeEvent;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.util.AnalyticsLogger;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;
import com.ralrobex.booster.security.battery.memory.util.StorageUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.attention.PulseAnimator;
import com.daimajia.androidanimations.library.fading_entrances.FadeInAnimator;
import com.daimajia.androidanimations.library.fading_exits.FadeOutAnimator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.event.AchievementEvent;
import com.fw.basemodules.utils.OmAsyncTask;

import de.greenrobot.event.EventBus;
import haibison.android.lockpattern.util.AlpSettings;

/**
 * Home screen: memory score, RAM and storage usage, and the feature entries
 */
public class Apple extends Fragment implements View.OnClickListener {
    private View boostHome;
    View boostButton;
    private View cleanEntryLayout;
    private View boostEntryLayout;
    private View appManagerEntryLayout;
    private View appLockerEntryLayout;
    private View notificationCleanEntryLayout;
    private CircleProgressView memoryProgress;
    /**
     * Byte count read from the "scanned_junk_size" preference in onActivityCreated;
     * junkReminderRunnable reads it when it runs, not when it is posted.
     */
    long junkSize;

    /**
     * Used-RAM percent from computeMemoryPercent, or 0 when the shortcut timeout has not passed; a
     * 0 makes updateScore report a full score of 100.
     */
    private int initialPercent;
    /**
     * Set true when BoostTask starts, and cleared whenever the user leaves for another screen, on
     * stop and on destroy; animateBoostButton opens the result page only while it is still true.
     */
    boolean isBoosting;

    /**
     * The latest boost task; startBoost cancels it before starting a new one, and onDestroy
     * cancels it.
     */
    private OmAsyncTask boostTask;
    CircleProgressView ramProgress;
    CircleProgressView storageProgress;

    LinearLayout scoreDescLayout;
    TextView scoreDesc;
    TextView score;
    ImageView scoreIcon;
    ImageView homeBoostImg;
    private ImageView homeBoostImgBg;
    private ImageView cpuCoolerSmall;
    private ImageView appManagerSmall;
    private ImageView cleanSmall;
    private ImageView notificationCleanSmall;
    TextView ramPercent;
    TextView storagePercent;
    /**
     * Set when startBoost is called before the boost image is showing; the end of the boost button
     * pulse clears it and calls startBoost again.
     */
    boolean pendingBoost;
    /**
     * Read in onActivityCreated to decide between an immediate boost and a plain score update.
     */
    private boolean launchedFromBoostLink;
    /**
     * Sum from computeJunkTotal, filled on the boost worker thread and passed to the boost result
     * page.
     */
    long junkTotal = 0;
    private TextView junkNotice;
    /**
     * Created in onActivityCreated, so onDestroy checks it for null before removing the reminder
     * callback.
     */
    private Handler handler;
    /**
     * Score from the last updateScore call; progress updates add their steps to it, and the gauge
     * state listener animates the text to it.
     */
    int baseScore;

    /**
     * Posted with a 2 s delay from onActivityCreated when the stored junk size is over the
     * threshold; onDestroy removes it.
     */
    Runnable junkReminderRunnable = new Runnable() {

        @Override
        public void run() {
            showJunkReminder(junkSize);

        }
    };

    // for animation steps
    final int stepStart = 0;
    final int stepEnd = 1;

    /**
     * Runs one boost: on the UI thread it fades in the number and spins the gauge, on a worker
     * thread it totals junk and runs the scanner, which reports back through onProgress, and on
     * finish it stops the spin and rescores. onPostExecute must run before the gauge state
     * listener fires, so that baseScore already holds the new value.
     */
    private final class BoostTask extends OmAsyncTask<Object, Integer, Object> implements MemoryScanner.ProgressListener {

        /**
         * Number of score bumps accepted in this run, reset to stepStart and capped at 10.
         */
        int progressSteps = 0;
        /**
         * Starting at 0 makes the first progress report pass the 2 s check at once.
         */
        long lastUpdateTime;

        @Override
        protected void onPreExecute() {
            isBoosting = true;

            // The number fades in while the rating card is hidden and the boost image fades out,
            // so the score is visible while the task works.
            YoYo.AnimationComposer animName = YoYo.with(new FadeInAnimator())
                    .withListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            score.setVisibility(View.VISIBLE);
                            scoreDescLayout.setVisibility(View.GONE);
                            YoYo.AnimationComposer imgAnim = YoYo.with(new FadeOutAnimator());
                            imgAnim.duration(200);
                            imgAnim.playOn(homeBoostImg);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            homeBoostImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
            animName.duration(200);
            animName.playOn(score);

            progressSteps = stepStart;
            lastUpdateTime = 0;

            //Set Analyzing State
            memoryProgress.spin();
        }

        @Override
        protected Object doInBackground(Object... result) {
            return scanJunk();
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            super.onProgressUpdate(progresses);
            // Reports come in faster than they are shown: one bump per 2 s at most, 10 in all.
            // With baseScore 85 the text climbs to at most 95; with 95 it stops at 100 because of
            // the clamp. The count of killed processes in the report is not used.
            if (progressSteps < 10 && System.currentTimeMillis() - lastUpdateTime > 2000) {
                progressSteps++;
                lastUpdateTime = System.currentTimeMillis();
                int targetScore = baseScore + progressSteps;
                if (targetScore > 100) {
                    targetScore = 100;
                }

                animateScore(targetScore);
            }
        }

        /**
         * Runs on the worker thread. junkTotal is filled before the scanner runs, so it is set by
         * the time the result page needs it; this task is passed as the progress listener.
         */
        private Void scanJunk() {

            computeJunkTotal();
            MemoryScanner.killBackgroundServices(getActivity(), BoostTask.this);

            return null;
        }

        /**
         * The fragment may have been detached while the worker ran, so nothing touches views
         * unless it is still added. updateScore receives 0, which maps to a score of 100, so
         * baseScore is 100 after every finished boost; stopping the spin lets the gauge listener
         * animate the text to that value.
         */
        @Override
        protected void onPostExecute(Object result) {
            //Set Resting State
            if (isAdded()) {
                computeMemoryPercent();
                memoryProgress.stopSpinning();
                if (isAdded()) {
                    baseScore = updateScore(0, false);
                }
            }
        }

        /**
         * Called by the scanner on the worker thread; publishProgress moves the report onto the UI
         * thread, to onProgressUpdate.
         */
        @Override
        public void onProgress(int processesKilled) {
            publishProgress(processesKilled);
        }
    }

    /**
     * The intent is checked here, before any view exists, and the result is used after the
     * activity has been created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchedFromBoostLink = isBoostHomeIntent(getActivity().getIntent());
    }

    /**
     * True only when the intent carries a data URI whose text starts with the boost-home prefix; a
     * null intent or an intent without data gives false.
     */
    public static boolean isBoostHomeIntent(Intent intent) {
        return intent != null && intent.getData() != null &&
                intent.getData().toString().startsWith("bcapp://boosthome");
    }

    /**
     * Binds every view, gives the score and both percent labels the same asset font, and routes
     * the five entry tiles and the boost button to onClick. It also sets up the gauges and their
     * touch handling, starts the storage and RAM load, and picks which tile to show by platform
     * level.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        boostHome = rootView.findViewById(R.id.home_boost);
        boostButton = rootView.findViewById(R.id.boost_button);
        cleanEntryLayout = rootView.findViewById(R.id.clean_entry_layout);
        boostEntryLayout = rootView.findViewById(R.id.boost_entry_layout);
        appManagerEntryLayout = rootView.findViewById(R.id.app_manager_entry_layout);
        appLockerEntryLayout = rootView.findViewById(R.id.app_locker_entry_layout);
        notificationCleanEntryLayout = rootView.findViewById(R.id.notification_clean_entry_layout);
        memoryProgress = (CircleProgressView) rootView.findViewById(R.id.memory_progress);

        score = (TextView) rootView.findViewById(R.id.score);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GeosansLight.ttf");
        score.setTypeface(typeFace);
        scoreDescLayout = (LinearLayout) rootView.findViewById(R.id.score_desc_layout);
        scoreDesc = (TextView) rootView.findViewById(R.id.score_desc);
        scoreIcon = (ImageView) rootView.findViewById(R.id.score_icon);
        homeBoostImg = (ImageView) rootView.findViewById(R.id.home_boost_img);
        homeBoostImgBg = (ImageView) rootView.findViewById(R.id.home_boost_img_bg);
        cpuCoolerSmall = (ImageView) rootView.findViewById(R.id.cpu_cooler_small);
        appManagerSmall = (ImageView) rootView.findViewById(R.id.app_manager_small);
        cleanSmall = (ImageView) rootView.findViewById(R.id.clean_small);
        junkNotice = (TextView) rootView.findViewById(R.id.junk_notice);
        notificationCleanSmall = (ImageView) rootView.findViewById(R.id.notification_clean_small);
        ramPercent = (TextView) rootView.findViewById(R.id.ram_percent);
        storagePercent = (TextView) rootView.findViewById(R.id.storage_percent);
        ramPercent.setTypeface(typeFace);
        storagePercent.setTypeface(typeFace);
        homeBoostImg.setVisibility(View.GONE);
        score.setVisibility(View.VISIBLE);
        scoreDescLayout.setVisibility(View.INVISIBLE);
        boostButton.setOnClickListener(this);
        boostEntryLayout.setOnClickListener(this);
        cleanEntryLayout.setOnClickListener(this);
        appManagerEntryLayout.setOnClickListener(this);
        appLockerEntryLayout.setOnClickListener(this);
        notificationCleanEntryLayout.setOnClickListener(this);
        // Only plays a grow animation on press and a bounce on release; returning false lets the
        // event go on, so the click listener still fires.
        boostButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        YoYo.AnimationComposer animator = YoYo.with(new GrowScaleAnimator());
                        animator.duration(300);
                        animator.playOn(boostButton);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animator = YoYo.with(new BounceScaleAnimator());
                        animator.duration(350);
                        animator.playOn(boostButton);
                        break;
                }
                return false;
            }
        });


        // The gauge starts full at 100 so the first updateScore animates down to the real score.
        memoryProgress.setSpinningBarLength(220);
        memoryProgress.setSpinSpeed(4.6f);
        memoryProgress.setStartAngle(90);
        memoryProgress.setValue(100);
        memoryProgress.setOnAnimationStateChangedListener(new AnimationStateChangedListener() {


            // Holds the previous state, so each callback sees both the old and the new state.
            AnimationState state = AnimationState.IDLE;

            @Override
            public void onAnimationStateChanged(AnimationState animationState) {
                if (isAdded()) {
                    // The plain change from ANIMATING back to IDLE is ignored; any other change
                    // that leaves END_SPINNING_START_ANIMATING animates the text to the current
                    // baseScore. The state is tracked only while the fragment is added.
                    if (!(state == AnimationState.ANIMATING && animationState.equals(AnimationState.IDLE))) {
                        if (state == AnimationState.END_SPINNING_START_ANIMATING) {
                            // If spinning is completed and the needle animator has started, display the new score
                            animateScore(baseScore);
                        }
                    }
                    state = animationState;
                }
            }
        });


        storageProgress = (CircleProgressView) rootView.findViewById(R.id.storage_progressbar);
        storageProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed only while the fragment is added, and the screen opens once,
                // when the finger lifts. isBoosting is cleared so a boost in progress won't open its
                // result page.
                if (isAdded()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        isBoosting = false;
                        startActivity(new Intent(getActivity(), HorseJC.class));
                    }
                    return true;
                }
                return false;
            }
        });


        ramProgress = (CircleProgressView) rootView.findViewById(R.id.ram_progressbar);
        // Same handling as the storage gauge: the touch is consumed while added, and the boost
        // screen opens once, on lift, with isBoosting cleared.
        ramProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAdded()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        isBoosting = false;
                        startActivity(new Intent(getActivity(), HorseBt.class));
                    }
                    return true;
                }
                return false;
            }
        });
        loadStorageStats();
        EventTracker.trackEvent(getActivity(), "homepage", "null");

        // From API 18 the notification cleaner tile replaces the app manager tile. Its icon stays
        // red until the tile is tapped once; the flag defaults to true, so a first run shows red,
        // and onClick clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            appManagerEntryLayout.setVisibility(View.GONE);
            notificationCleanEntryLayout.setVisibility(View.VISIBLE);
            if (getContext().getSharedPreferences("BC", Context.MODE_PRIVATE)
                    .getBoolean("never_used_notification_clean", true)) {
                notificationCleanSmall.setImageResource(R.drawable.ic_home_entry_notification_cleaner_red);
            }else {
                notificationCleanSmall.setImageResource(R.drawable.ic_home_entry_notification_cleaner);
            }
        }else {
            appManagerEntryLayout.setVisibility(View.VISIBLE);
            notificationCleanEntryLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Computes the starting percent, schedules the first score or boost after the view settles,
     * checks the stored junk size for a reminder, and registers for EventBus events.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the shortcut timeout has passed, the real used-RAM percent is measured; otherwise 0
        // is used, which shows a full score.
        if (BoosterUtils.isShortcutBoostCleanTimeout(getActivity())) {
            computeMemoryPercent();
        } else {
            initialPercent = 0;
        }
        // The activity hasn't been created yet so leave some delay before performing the UI update
        memoryProgress.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded()) {
                    // The boost image is made visible first because startBoost only proceeds when
                    // it is visible; otherwise it would just set pendingBoost.
                    if (launchedFromBoostLink) {
                        // Start boost immediately if homepage is launched from boost shortcut
                        homeBoostImg.setVisibility(View.VISIBLE);
                        score.setVisibility(View.GONE);
                        scoreDescLayout.setVisibility(View.INVISIBLE);
                        startBoost();
                    } else {
                        // isInitial is true here, so updateScore also animates the number itself
                        // instead of waiting for the gauge listener.
                        baseScore = updateScore(initialPercent, true);
                    }
                }
            }
        }, 300);

        handler = new Handler();
        // This check is strictly greater than 100 MB, while showJunkReminder accepts exactly 100
        // MB; a missing preference reads as 0 and shows nothing.
        if (BoosterUtils.canShowJunkReminder(getActivity())) {
            Context context = getActivity();
            if (context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("BC", Context.MODE_PRIVATE);
                junkSize = sharedPreferences.getLong("scanned_junk_size", 0);
            } else {
                junkSize = 0;
            }

            // 100 MB
            if (junkSize > 104857600L) {
                // Wait until activity is loaded
                handler.postDelayed(junkReminderRunnable, 2000);
            }
        }


        // The register call here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Compute memory percent used
     */
    private void computeMemoryPercent() {
        // Percent of total RAM in use, truncated toward zero: 4000 total with 1001 available gives
        // 2999 used, 74.975, stored as 74. A total of 0 leaves the percent at 0.
        long totalMemory = MemoryScanner.getTotalMemory();
        long totalAvailRam = MemoryScanner.getAvailableMemory(getActivity());

        long usedRam = totalMemory - totalAvailRam;
        int percent = 0;
        if (totalMemory != 0) {
            percent = (int) (usedRam * 100.0F / totalMemory);
        }

        initialPercent = percent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clearing the flag here stops a button animation that ends after the screen is left from
     * opening the result page.
     */
    @Override
    public void onStop() {
        super.onStop();
        isBoosting = false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Cancels the running boost, drops a pending junk reminder and unregisters from EventBus,
     * matching the setup in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isBoosting = false;
        if (boostTask != null) {
            boostTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(junkReminderRunnable);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each tile that opens another screen clears isBoosting first, so an animation that ends later
     * will not also open the boost result page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boost_button:
                // An ad load starts only when both ad checks return false; the boost starts either
                // way.
                if (!BoosterUtils.shouldShowAd(getActivity()) && !BoosterUtils.canShowNotificationAd(getActivity())) {
                    AdLoader adLoader = new AdLoader(getActivity(), 1);
                    adLoader.load();
                }
                startBoost();
                EventLogger.logBoost(getActivity(), "home_boost");
                EventTracker.trackEvent(getActivity(), "homepage", "boost");
                AnalyticsLogger.logEvent(getActivity(),"fb_mobile_add_to_wishlist");
                break;

            case R.id.clean_entry_layout:
                isBoosting = false;
                startActivity(new Intent(getActivity(), HorseJC.class));
                // fb 数据统计 App到达操作
                AnalyticsLogger.logEvent(getActivity(), "fb_mobile_level_achieved");
                // 事件数据统计
                EventBus.getDefault().post(new AchievementEvent("fb_mobile_complete_registration"));
                break;

            case R.id.boost_entry_layout:
                isBoosting = false;
                startActivity(new Intent(getActivity(), HorseBt.class));

                // 事件数据统计 App到达操作
                EventBus.getDefault().post(new AchievementEvent("fb_mobile_complete_registration"));
                break;

            case R.id.app_manager_entry_layout:
                isBoosting = false;
                startActivity(new Intent(getActivity(), BearMg.class));
                break;
            // Tapping the tile clears the first-use flag and drops the red icon. The screen it
            // opens depends on whether notification access is granted and the feature is enabled;
            // if either is missing, the guide screen opens instead.
            case R.id.notification_clean_entry_layout:
                getContext().getSharedPreferences("BC", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("never_used_notification_clean", false)
                        .apply();
                notificationCleanSmall.setImageResource(R.drawable.ic_slide_menu_notification_cleaner);
                if (NotificationAggregator.isAccessGranted(getActivity()) && NotificationAggregator.isEnabled(getActivity())){
                    startActivity(new Intent(getActivity(), Tiger.class));
                }
                else {
                    startActivity(new Intent(getActivity(), TigerGd.class));
                }
                break;
            // With a lock pattern set, the stored pattern and this package name are sent to the
            // verify screen; without one, the setup entry in BearSMg is started. The event is
            // posted only while the fragment is added.
            case R.id.app_locker_entry_layout:
                if (isAdded() && getActivity() != null) {
                    if (BoosterUtils.isAppLockPatternSet(getActivity())) {
                        final Intent intent = new Intent(CarrotPt.ACTION_VERIFY_PATTERN,
                                null, getActivity(), CarrotPt.class);
                        intent.putExtra(CarrotPt.EXTRA_PATTERN,
                                AlpSettings.Security.getPattern(getActivity()));
                        intent.putExtra("SHOW_ACTIONBAR",
                                true);
                        intent.putExtra(CarrotPt.EXTRA_PACKAGE_NAME,
                                getActivity().getPackageName());
                        startActivity(intent);
                    } else {
                        BearSMg.start(getActivity(), false);
                    }

                    // 事件数据统计
                    EventBus.getDefault().post(new AchievementEvent("fb_mobile_complete_registration"));
                }

                break;
        }
    }

    /**
     * Update score and home boost area
     *
     * @return score after update
     */
    private int updateScore(int percent, boolean isInitial) {
        /*
         * Score starts at 100; each percent of used RAM costs 0.4 and
         * each running user app costs 0.6
         */
        final FragmentActivity activity = getActivity();
        final int finalScore;
        if (percent == 0) {
            finalScore = 100;
        } else {
            Set<?> userRunningPackages = MemoryScanner.getUserRunningPackages(activity, true);
            Float newScore = 100.0F -
                    0.4F * percent -
                    userRunningPackages.size() * 0.6F;
            int score = newScore.intValue();
            if (score < 0) {
                score = 0;
            } else if (score > 100) {
                score = 100;
            }

            finalScore = score;
        }

        int progressBarColor;
        int boostButtonSrc;

        if (finalScore < 60) {
            progressBarColor = getResources().getColor(R.color.progress_score_low);
            boostButtonSrc = R.drawable.ic_boost_large_red;
        } else if (finalScore >= 60 && finalScore < 80) {
            progressBarColor = getResources().getColor(R.color.theme_color_accent);
            boostButtonSrc = R.drawable.ic_boost_large;
        } else {
            progressBarColor = getResources().getColor(R.color.theme_color_accent);
            boostButtonSrc = R.drawable.ic_boost_large;
        }


        if (isInitial) {
            animateScore(finalScore);
        }

        final String finalScoreDesc;
        final int finalScoreIcon;

        if (finalScore < 60) {
            finalScoreDesc = getString(R.string.bad);
            finalScoreIcon = R.drawable.ic_bad;
        } else if (finalScore >= 60 && finalScore < 80) {
            finalScoreDesc = getString(R.string.good);
            finalScoreIcon = R.drawable.ic_good;
        } else {
            finalScoreDesc = getString(R.string.excellent);
            finalScoreIcon = R.drawable.ic_excellent;
        }
        // After 1.9 s, the number fades out and the rating card fades and bounces in on the same
        // view; the end of the bounce starts animateBoostButton.
        scoreDescLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                scoreDesc.setText(finalScoreDesc);
                scoreIcon.setImageResource(finalScoreIcon);
                YoYo.AnimationComposer textAnim = YoYo.with(new FadeOutAnimator());
                textAnim.duration(200);
                textAnim.playOn(score);

                YoYo.AnimationComposer cardAnim = YoYo.with(new FadeInAnimator());
                cardAnim.duration(200);
                cardAnim.withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        scoreDescLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        score.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).playOn(scoreDescLayout);

                YoYo.AnimationComposer bounceAnim = YoYo.with(Techniques.BounceIn);
                bounceAnim.duration(800);
                bounceAnim.withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateBoostButton();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).playOn(scoreDescLayout);
            }
        }, 1900);

        // The boost image and the gauge color follow the same score band; the gauge moves to the
        // score over 1.2 s.
        homeBoostImg.setImageResource(boostButtonSrc);

        memoryProgress.setBarColor(progressBarColor);
        memoryProgress.setValueAnimated(finalScore, 1200L);
        return finalScore;
    }

    /**
     * Pulses the boost button after 350 ms. When the pulse starts it schedules, 700 ms on, the
     * boost image fading in and the rating card fading out. At the end it either opens the result
     * page for a running boost or runs a boost that was deferred.
     */
    private void animateBoostButton() {
        YoYo.AnimationComposer homeBoostImgAnim = YoYo.with(new PulseAnimator())
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        YoYo.AnimationComposer homeBoostImgAnim = YoYo.with(new FadeInAnimator());
                        homeBoostImgAnim.delay(700);
                        homeBoostImgAnim.duration(200);
                        homeBoostImgAnim.playOn(homeBoostImg);
                        YoYo.AnimationComposer cardAnim = YoYo.with(new FadeOutAnimator());
                        cardAnim.delay(700);
                        cardAnim.duration(200);
                        cardAnim.playOn(scoreDescLayout);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        homeBoostImg.setVisibility(View.VISIBLE);
                        score.setVisibility(View.GONE);
                        // A boost in progress wins: it records the shortcut time, opens the result
                        // page with junkTotal and posts the event. Only when no boost is running
                        // is a deferred boost started; the boost image is visible by now, so
                        // startBoost goes ahead.
                        if (isAdded() && isBoosting) {
                            BoosterUtils.setLastShortcutBoostCleanTime(getActivity(),
                                    System.currentTimeMillis());
                            BoosterUtils.startBoostResultPage(getActivity(), junkTotal, "PAGE_HOME",false);

                            // 完成boost后的数据统计
                            EventBus.getDefault().post(new AchievementEvent(
                                    "fb_mobile_complete_registration"));
                        } else if (pendingBoost) {
                            pendingBoost = false;
                            startBoost();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        homeBoostImgAnim.duration(500);
        homeBoostImgAnim.delay(350);
        homeBoostImgAnim.interpolate(new AccelerateDecelerateInterpolator());
        homeBoostImgAnim.playOn(boostButton);
    }

    /**
     * Only runs once the boost image is visible; before that it sets pendingBoost and returns, and
     * the end of the button animation calls it again. The 350 ms delay lets the button press
     * animation play, then any earlier task is cancelled and a fresh one started.
     */
    public void startBoost() {
        if (homeBoostImg.getVisibility() != View.VISIBLE) {
            pendingBoost = true;
            return;
        }
        boostButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (boostTask != null) {
                    boostTask.cancel(true);
                }
                boostTask = new BoostTask();
                boostTask.execute();
            }
        }, 350);

    }

    /**
     * Counts from the number now shown to finalScore over 1.2 s. The score text must hold a plain
     * integer, because Integer.valueOf parses it as the start value.
     */
    private void animateScore(int finalScore) {
        ValueAnimator scoreAnim = ValueAnimator.ofInt(Integer
                .valueOf(score.getText().toString()), finalScore);
        scoreAnim.setDuration(1200);
        scoreAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        scoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                score.setText(animation.getAnimatedValue().toString());
            }
        });

        scoreAnim.start();
    }

    /**
     * Updates total storage used
     */
    private void updateStorageProgress(final long storageUsed, final long total) {
        int usedMemPercent = (int) ((storageUsed * 100) / total);
        storageProgress.setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float value) {
                int valueInt = Float.valueOf(value).intValue();
                storagePercent.setText(valueInt + "%");
                updateProgressColor(storageProgress, valueInt);
            }
        });
        storageProgress.setValueAnimated(0, usedMemPercent, 600);
    }

    /**
     * Start async task to load storage info
     */
    private void loadStorageStats() {
        new StorageLoadTask().execute();
    }

    /**
     * Reads external storage and RAM totals on a worker thread and applies them on the UI thread;
     * each gauge is updated only while the fragment is added and both of its values are positive.
     */
    final class StorageLoadTask extends OmAsyncTask<Void, Void, Void> {

        private StorageUtils.StorageInfo storageInfo;
        private long totalRam;
        private long usedRam;

        @Override
        protected Void doInBackground(Void... params) {
            storageInfo = StorageUtils.getStorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath());

            totalRam = MemoryScanner.getTotalMemory();
            // Used RAM is total minus available, the same measure computeMemoryPercent uses.
            usedRam = totalRam - MemoryScanner.getAvailableMemory(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isAdded()) {
                if (storageInfo != null) {
                    if (storageInfo.totalBytes > 0 && storageInfo.usedBytes > 0) {
                        updateStorageProgress(storageInfo.usedBytes, storageInfo.totalBytes);
                    }
                }
                if (totalRam > 0 && usedRam > 0) {
                    updateRamProgress(usedRam, totalRam);
                }
            }
        }

    }

    /**
     * Same scheme as the storage gauge: 3 GB used of 4 GB gives 75, animated from 0 over 600 ms,
     * with the label and color following each frame.
     */
    private void updateRamProgress(final long ramUsed, final long ramTotal) {
        int usedMemPercent = (int) ((ramUsed * 100) / ramTotal);
        ramProgress.setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float value) {
                int valueInt = Float.valueOf(value).intValue();
                ramPercent.setText(valueInt + "%");
                updateProgressColor(ramProgress, valueInt);
            }
        });
        ramProgress.setValueAnimated(0, usedMemPercent, 600);
    }


    /**
     * Bands run opposite to the score: usage of 80 and up is red, 60–79 is yellow and anything
     * lower uses the accent color, so 75 shows yellow.
     */
    private void updateProgressColor(CircleProgressView progressView, int valueInt) {
        if (valueInt >= 80) {
            progressView.setBarColor(getResources().getColor(R.color.progress_red));
        } else if (valueInt >= 60 && valueInt < 80) {
            progressView.setBarColor(getResources().getColor(R.color.progress_yellow));
        } else {
            progressView.setBarColor(getResources().getColor(R.color.theme_color_accent));
        }
    }

    /**
     * EventBus delivers this on the main thread by method name. It shows the excellent state and a
     * full gauge at once, without animation, and reloads the storage and RAM gauges; baseScore is
     * left unchanged.
     */
    public void onEventMainThread(BoostFinishEvent event) {

        if (event == null) {
            return;
        }

        scoreDesc.setText(getString(R.string.excellent));
        scoreIcon.setImageResource(R.drawable.ic_excellent);
        homeBoostImg.setImageResource(R.drawable.ic_boost_large);

        int progressColor = getResources().getColor(R.color.theme_color_accent);
        memoryProgress.setBarColor(progressColor);
        memoryProgress.setValue(100);

        loadStorageStats();
    }

    public void onEventMainThread(JunkSizeEvent holder) {

        // junkSize is the byte count for the reminder. A zero value, or a time when reminders
        // aren't allowed, shows nothing.
        if (holder == null || holder.junkSize == 0 || !BoosterUtils.canShowJunkReminder(getActivity())) {
            return;
        }

        // Got scan result
        long junkBytes = holder.junkSize;
        if (junkBytes != 0) {
            showJunkReminder(junkBytes);
        }

    }

    /**
     * If the junk reminder is showing, the clean icon comes back in its place; the gauges reload
     * either way, since storage use has changed.
     */
    public void onEventMainThread(JunkCleanedEvent event) {

        if (event == null) {
            return;
        }
        if (junkNotice.getVisibility() == View.VISIBLE) {
            cleanSmall.setVisibility(View.VISIBLE);
            junkNotice.setVisibility(View.GONE);
        }
        loadStorageStats();
    }

    /**
     * Below 100 MB nothing changes. Up to 1 GB the MB count animates from 0 over 3 s, for example
     * 524288000 bytes counting to 500. Each shown reminder stores its time in the
     * "last_junk_file_reminder_time" preference.
     */
    private void showJunkReminder(final long junkBytes) {
        // 100 MB
        if (junkBytes >= 104857600L) {
            cleanSmall.setVisibility(View.GONE);
            junkNotice.setVisibility(View.VISIBLE);

            // Over 1 GB: count up to 1024 MB first, then go on in 10 MB steps
            if (junkBytes > 1073741824L) {
                // junkBytes is a byte count. This first run counts
                // 0 to 1024 in MB, and the listener then starts the 10 MB run.
                animateNumber(0, 1024, 4000L, 0, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        junkNotice.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Second run in 10 MB units: 2 GB is 2147483648 bytes, and 1073741824 /
                        // 10485760 truncates to 102, so the count runs 100 to 202, shown as 1000
                        // MB up to 2020 MB.
                        animateNumber(100, (int) ((junkBytes - 1073741824L) / 10485760L) + 100, 2000L, 1, null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                animateNumber(0, (int) (junkBytes / 1048576L), 3000L, 0, null);
            }

            Context context = getActivity();
            long now = System.currentTimeMillis();
            if (context != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("BC",
                        Context.MODE_PRIVATE);
                // commit writes the time at once on this thread, rather than in the background.
                sharedPreferences.edit().putLong("last_junk_file_reminder_time", now).commit();
            }
        }
    }


    /**
     * Animates a whole number from startNum to endNum into the junk notice; mode 1 treats it as a
     * count of 10 MB units, and any other mode as MB. The optional listener is how the over-1 GB
     * case chains its second run.
     */
    private void animateNumber(int startNum, final int endNum, long duration, final int mode, Animator.AnimatorListener listener) {
        ValueAnimator junkReminderAnim = new ValueAnimator();
        junkReminderAnim.setObjectValues(new Object[]{startNum, endNum});
        junkReminderAnim.setDuration(duration);
        junkReminderAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (mode == 1) {
                        // value counts in units of 10 MB
                        int number = (Integer) animation.getAnimatedValue();
                        String[] fileSize = BoosterUtils
                                .splitFileSize((long) number * 10 * 1024 * 1024);
                        BoosterUtils.setHighlightText(getActivity(), junkNotice, 1.6F,
                                fileSize[0], fileSize[0] + fileSize[1], R.color.progress_score_low);
                    } else {
                        // In MB mode, values under 300 are drawn gray and values of 300 and up in
                        // the low-score color, for both the highlight and the rest of the text.
                        int number = (Integer) animation.getAnimatedValue();
                        int color = R.color.progress_score_low;
                        if (number < 300) {
                            color = R.color.home_notice_txt_gray;
                        }
                        BoosterUtils.setHighlightText(getActivity(), junkNotice, 1.6F,
                                number + "", number + "MB", color);
                        if (number < 300) {
                            junkNotice.setTextColor(getResources().getColor(R.color.home_notice_txt_gray));
                        } else {
                            junkNotice.setTextColor(getResources().getColor(R.color.progress_score_low));
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
        if (listener != null) {
            junkReminderAnim.addListener(listener);
        }
        junkReminderAnim.start();
    }

    /**
     * Runs on the boost worker thread; the per-process values are summed into junkTotal, and an
     * empty map gives 0.
     */
    private void computeJunkTotal() {
        long total = 0;
        Map<?, Long> junkMap = MemoryScanner.collectMemoryByProcess(getActivity(), null);
        for (Long junk : junkMap.values()) {
            total += junk;
        }
        junkTotal = total;
    }


}
