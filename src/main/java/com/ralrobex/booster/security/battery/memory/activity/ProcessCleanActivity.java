/*
 * Runs a timed memory clean in a window 90% of the display wide. onCreate starts a spinner, a
 * CleanTask that scans the user's running packages, stores their count and memory total in fields
 * and kills them, and a 4 s timer. When the timer fires, the loading layout flips out, the done
 * icon fades in, and the end of the fade writes the stored count and bytes into the result text.
 * In parallel an ad for slot 107 is requested, shown by its load listener and released in
 * onDestroy.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.loader.AdManager;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.view.AdBigImgStyle;
import com.fw.basemodules.utils.OmAsyncTask;
import com.nineoldandroids.animation.Animator;

import java.util.HashSet;

public class ProcessCleanActivity extends android.support.v7.app.AppCompatActivity {

    ImageView loadingIcon;
    ImageView doneIcon;
    ImageView closeButton;
    TextView sizeText;
    TextView doneHint;
    View loadingLayout;
    AdBigImgStyle adView;
    NativeAd nativeAd;
    /**
     * Written by scanProcesses on the background thread and read when the done fade ends; while it
     * is still 0 the plain done title is shown.
     */
    long cleanedBytes;
    int processCount;
    HashSet runningProcesses = new HashSet();

    private CleanTask cleanTask;

    // Flips the loading layout out of view
    static void playFlipOut(ProcessCleanActivity activity) {
        // 500 ms linear flip on the loading layout; its listener swaps in the done icon only after
        // the flip has ended.
        YoYo.AnimationComposer composer = YoYo.with(Techniques.FlipOutY);
        composer.duration(500L);
        composer.interpolate(new LinearInterpolator());
        composer.withListener(new FlipOutAnimatorListener(activity)).playOn(activity.loadingLayout);
    }

    static void showAd(ProcessCleanActivity activity, AdResult adItem) {
        // A null ad leaves the ad view untouched; a shown ad is kept in nativeAd so onDestroy can
        // unregister its view.
        NativeAd ad = (NativeAd) adItem.getAd();
        if (ad != null) {
            activity.nativeAd = ad;
            activity.adView.setVisibility(View.VISIBLE);
            activity.adView.bindAd(ad, adItem.getAdSource(), adItem.getPlacementId());
        }
    }

    static void scanProcesses(ProcessCleanActivity activity) {
        // Runs on the CleanTask thread before the kill, so the count and memory describe the
        // packages about to be stopped; processCount is the set's size.
        activity.runningProcesses = MemoryScanner.getUserRunningPackages(activity, true);
        activity.processCount = activity.runningProcesses.size();
        activity.cleanedBytes = MemoryScanner.getTotalMemory(activity.runningProcesses, activity);
    }

    // Fades the done icon in
    static void playFadeIn(ProcessCleanActivity activity) {
        // Same 500 ms linear timing as the flip; its listener writes the result text when the fade
        // ends.
        YoYo.AnimationComposer composer = YoYo.with(Techniques.FadeIn);
        composer.duration(500L);
        composer.interpolate(new LinearInterpolator());
        composer.withListener(new FadeInAnimatorListener(activity)).playOn(activity.doneIcon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_process);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes the window to 90% of the display width, e.g. 1080 px gives 972 px.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        getWindow().setAttributes(lp);

        loadingLayout = findViewById(R.id.clean_process_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIcon = (ImageView) findViewById(R.id.clean_process_loading);
        doneIcon = (ImageView) findViewById(R.id.icon_clean_done);
        doneIcon.setVisibility(View.GONE);
        sizeText = (TextView) findViewById(R.id.clean_process_size);
        doneHint = (TextView) findViewById(R.id.clean_process_done_hint);
        closeButton = (ImageView) findViewById(R.id.clean_process_close_btn);
        adView = (AdBigImgStyle) findViewById(R.id.ad);
        ((TextView) adView.findViewById(R.id.ad_action))
                .setBackgroundResource(R.drawable.guide_start_btn_bg);

        sizeText.setVisibility(View.GONE);
        doneHint.setVisibility(View.VISIBLE);
        doneHint.setText(R.string.process_cleaning);

        // ImageView's int alpha runs from 0 to 255, so 60 leaves the close button about a quarter
        // opaque.
        closeButton.setAlpha(60);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Spins the icon around its own center, one turn per 800 ms, repeating until the layout is
        // flipped away.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(800); // 设置动画持续时间，参数是毫秒
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(rotateAnimation);

        // The finish animation is timed at 4000 ms on the main thread rather than by the task's
        // end; the runnable stays posted after the page closes, so it checks isFinishing itself.
        new Handler().postDelayed(new FinishCleanRunnable(this), 4000); // 设置延迟，四秒

        cleanTask = new CleanTask(this);
        // Scan and kill run off the main thread; the task's result is not used.
        cleanTask.execute(new Object[0]);

        final AdManager adMgr = AdManager.getInstance(this);
        // The listener is registered before loadAd so the load started here is delivered to it;
        // onDestroy removes it.
        adMgr.registerListener(107, adListener);
        adMgr.loadAd(107);

        Intent activateIntent = getIntent();
        // The boost event is logged only when target is "clean" and from_notification is "memory",
        // both compared case-insensitively.
        if (activateIntent != null && activateIntent.getStringExtra("target") != null
                && (activateIntent.getStringExtra("target").equalsIgnoreCase("clean"))) {
            String id = activateIntent.getStringExtra("from_notification");
            if (id != null && id.equalsIgnoreCase("memory")) {
                EventLogger.logBoost(this, "notify_boost");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an ad that showAd accepted is unregistered.
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        if (adListener != null) {
            AdManager.getInstance(this).unregisterListener(107, adListener);
        }
    }

    /**
     * Created with the instance, before onCreate, so it exists for the registration there.
     */
    private com.fw.basemodules.ad.loader.AdLoadListener adListener = new AdLoadListener(this);

    /**
     * Counts the running apps and their memory, then kills them (this app, ignore-list apps and
     * system apps are left out).
     */
    static final class CleanTask extends OmAsyncTask<Object, Void, Object> {
        final ProcessCleanActivity activity;

        CleanTask(ProcessCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object... params) {
            scanProcesses(activity);
            MemoryScanner.killProcesses(activity, activity.runningProcesses);
            return null;
        }
    }

    /**
     * Ends the 4 s clean: the spinner flips out and the done icon comes in its place.
     */
    static final class FinishCleanRunnable implements Runnable {
        final ProcessCleanActivity activity;

        FinishCleanRunnable(ProcessCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skips the animation once the page is finishing, e.g. after the close button was
            // tapped.
            if (!activity.isFinishing()) {
                playFlipOut(activity);
            }
        }
    }

    static final class FlipOutAnimatorListener implements Animator.AnimatorListener {
        final ProcessCleanActivity activity;

        FlipOutAnimatorListener(ProcessCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The layout is hidden and the icon made visible before the fade starts, so the fade
            // has a visible view to animate.
            activity.loadingLayout.setVisibility(View.GONE);
            activity.doneIcon.setVisibility(View.VISIBLE);
            playFadeIn(activity);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Once the done icon is in, shows how many apps were stopped and the memory freed (the plain
     * done title when nothing was freed).
     */
    static final class FadeInAnimatorListener implements Animator.AnimatorListener {
        final ProcessCleanActivity activity;

        FadeInAnimatorListener(ProcessCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // With bytes freed, the title gets the app count and the size from
            // BoosterUtils.formatFileSize; 0 bytes, whether nothing was found or the task had not
            // stored its numbers yet, gives the second title.
            if (activity.cleanedBytes > 0L) {
                activity.sizeText.setText(activity.getString(R.string.process_clean_done_title,
                        String.valueOf(activity.processCount), BoosterUtils.formatFileSize(activity.cleanedBytes)));
            } else {
                activity.sizeText.setText(R.string.process_clean_done_title2);
            }
            activity.sizeText.setVisibility(View.VISIBLE);
            activity.doneHint.setText(R.string.process_clean_done_summary);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Shows the ad of slot 107 as soon as it is loaded.
     */
    static final class AdLoadListener implements com.fw.basemodules.ad.loader.AdLoadListener {
        final ProcessCleanActivity activity;

        AdLoadListener(ProcessCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded(AdResult result) {
            // Passes every loaded result to showAd, which shows it only when it holds an ad.
            showAd(activity, result);
        }
    }

    /**
     * The close button finishes the screen; the pending timer then sees isFinishing and does
     * nothing.
     */
    static final class CloseClickListener implements View.OnClickListener {
        final ProcessCleanActivity activity;

        CloseClickListener(ProcessCleanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }
}
