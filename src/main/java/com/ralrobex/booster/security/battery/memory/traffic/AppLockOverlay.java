/*
 * Shows a full-screen window-manager overlay that asks for a lock pattern before a locked app can
 * be used. The constructor inflates the pattern layout into overlayRoot, reads the lock-pattern
 * settings and wires a listener that starts a PatternCheckTask for each finished pattern. That
 * task reads and writes failedAttempts, passwordChars, resultIntent and the views kept here, and
 * can post hideRunnable after a miss. Back, Home and the bottom back bar kill the locked package's
 * processes, open the home screen and, when handler is set, send MSG_UNLOCK_FAIL. An ad tap sends
 * MSG_LOCK_END, and every exit path ends in hideOverlay.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.CarrotPt;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.appsmanager.LockService;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;
import com.squareup.picasso.Picasso;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.core.AdItem;
import com.fw.basemodules.ad.core.AdManager;
import com.fw.basemodules.ad.core.AdRequestListener;
import com.fw.basemodules.ad.core.NativeAdWrapper;
import com.fw.basemodules.ad.model.AdResult;
import com.fw.basemodules.ad.report.AdReporter;
import com.fw.basemodules.utils.DrawerHelper;
import com.fw.basemodules.view.AudiBlV;

import de.hdodenhof.circleimageview.CircleImageView;

import haibison.android.lockpattern.util.AlpSettings;
import haibison.android.lockpattern.util.IEncrypter;
import haibison.android.lockpattern.util.InvalidEncrypterException;
import haibison.android.lockpattern.util.LoadingView;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.HashSet;
import java.util.List;

public final class AppLockOverlay {
    /**
     * Count of wrong patterns for this overlay. PatternCheckTask increments it on each miss and
     * compares it with maxRetries, and on a success it reports this count plus one.
     */
    int failedAttempts;
    private NativeAd nativeAd;
    private CircleImageView topAdImage;
    TextView errorText;
    /**
     * Most recent pattern check. Each detected pattern replaces it, and hideOverlay cancels only
     * this one.
     */
    private LoadingView<Void, Void, Object> checkTask;
    private RelativeLayout patternViewLayout;
    private LinearLayout bottomBackLayout;
    private DrawerHelper.DrawerCallback drawerCallback;
    public ImageView toolbarAppIcon;
    public TextView toolbarAppName;
    private LinearLayout eggContainer;
    private View progressBarGroup;
    private ImageView stepNumber;
    private LinearLayout createStepLayout;
    public RelativeLayout topAdLayout;
    private LinearLayout toolbarLayout;
    // Intent extra keys, prefixed with the lock screen activity's class name
    private static final String EXTRA_PREFIX = CarrotPt.class.getName();
    public static final String EXTRA_LOCK_PKG_NAME = AppLockOverlay.EXTRA_PREFIX + ".LOCK_PKG_NAME";
    public static final String EXTRA_CREATE_PATTERN = AppLockOverlay.EXTRA_PREFIX + ".CREATE_PATTERN";
    public static final String EXTRA_COMPARE_PATTERN = AppLockOverlay.EXTRA_PREFIX + ".COMPARE_PATTERN";
    public static final String EXTRA_VERIFY_CAPTCHA = AppLockOverlay.EXTRA_PREFIX + ".VERIFY_CAPTCHA";
    public static final String EXTRA_RETRY_COUNT = AppLockOverlay.EXTRA_PREFIX + ".RETRY_COUNT";
    public static final String EXTRA_THEME = AppLockOverlay.EXTRA_PREFIX + ".THEME";
    public static final String EXTRA_PATTERN = AppLockOverlay.EXTRA_PREFIX + ".PATTERN";
    public static final String EXTRA_RESULT_RECEIVER = AppLockOverlay.EXTRA_PREFIX + ".RESULT_RECEIVER";
    public static final String EXTRA_PENDING_INTENT_OK = AppLockOverlay.EXTRA_PREFIX + ".PENDING_INTENT_OK";
    public static final String EXTRA_PENDING_INTENT_CANCELLED = AppLockOverlay.EXTRA_PREFIX + ".PENDING_INTENT_CANCELLED";
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = AppLockOverlay.EXTRA_PREFIX + ".PENDING_INTENT_FORGOT_PATTERN";
    /**
     * Ad loader this overlay listens on. hideOverlay detaches adListener from slot 16, the same
     * slot number refreshAd uses when it reports a click.
     */
    public AdManager adLoader;
    /**
     * Window manager the overlay lives in; hideOverlay removes overlayRoot from it.
     */
    public WindowManager windowManager;
    public RelativeLayout overlayRoot;
    public String lockedPackage;
    /**
     * Starts false here. hideOverlay calls removeView only while it is true and clears it
     * afterwards, so a second hide does not remove the view again.
     */
    public boolean attached;
    public ImageView appIcon;
    public TextView infoText;
    public AdItem adData;
    /**
     * Click URL passed to AdReporter. It starts empty and is filled once, from the first ad config
     * that carries a source.
     */
    public String adClickUrl;
    public LinearLayout bannerContainer;
    public LockPatternView lockPatternView;
    public WindowManager.LayoutParams overlayParams;
    public TextView appName;
    private LinearLayout appInfoLayout;
    private LinearLayout appLauncherLayout;
    /**
     * Receives the LockService message codes for success, failure and lock end. The constructor
     * leaves it null, and the Back, Home and back-bar paths skip their message while it is still
     * null.
     */
    public Handler handler;
    public AdView adView;
    public Context context;
    private int patternErrorState;
    private int minPatternSize;
    private LayoutInflater inflater;
    private AudiBlV eggView;
    /**
     * Misses below this count get the Wrong display, a retry hint and the one-second reset. From
     * this count on, PatternCheckTask only vibrates the view and shows the error text.
     */
    int maxRetries;
    private boolean captchaEnabled;
    private int dotSize;
    /**
     * PatternCheckTask stores the running miss count in it under EXTRA_RETRY_COUNT.
     */
    Intent resultIntent;
    private boolean stealthMode;
    /**
     * Optional pattern handler. When it is set, PatternCheckTask compares the drawn cells with its
     * decrypt() result instead of with a SHA-1 of them.
     */
    IEncrypter patternCallback;
    /**
     * Stored pattern characters. The constructor takes them from the caller, and PatternCheckTask
     * overwrites them from settings before each comparison.
     */
    char[] passwordChars;
    public AdRequestListener adListener;
    /**
     * Shared between the listener callbacks, which remove it, and PatternCheckTask, which posts it
     * one second after a miss.
     */
    final Runnable hideRunnable;
    /**
     * Attached to lockPatternView in the constructor; hideRunnable also calls its onPatternCleared
     * directly.
     */
    private final LockPatternView.OnPatternListener patternListener;

    /**
     * Builds the whole overlay without adding it to windowManager, so attached starts false.
     * Throws InvalidEncrypterException if a configured pattern handler class cannot be
     * instantiated.
     */
    public AppLockOverlay(final Context context, final WindowManager windowManager, final char[] passwordChars) {
        this.failedAttempts = 0;
        this.adClickUrl = "";
        this.handler = null;
        // Only the shown callback reports anything: it tracks an egg event under the appslocker
        // category. shouldIntercept returns false, and closing does nothing.
        this.drawerCallback = new DrawerHelper.DrawerCallback() {
            @Override
            public void onShown() {
                EventTracker.trackEvent(AppLockOverlay.this.context, "appslocker", "egg");
            }

            @Override
            public boolean shouldIntercept() {
                return false;
            }

            @Override
            public void onClosed() {
            }
        };
        // onPatternStart runs when a pattern starts and onPatternCleared when it is cleared. Both
        // cancel a pending hideRunnable and return to Correct mode, so a delayed reset from an
        // earlier wrong attempt cannot wipe a pattern being drawn. patternErrorState 1 means blank
        // hint text.
        this.patternListener = new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                AppLockOverlay.this.lockPatternView.removeCallbacks(AppLockOverlay.this.hideRunnable);
                AppLockOverlay.this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if (AppLockOverlay.this.patternErrorState == 1) {
                    AppLockOverlay.this.infoText.setText("");
                }
                else {
                    AppLockOverlay.this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }

            @Override
            public void onPatternDetected(final List<LockPatternView.Cell> list) {
                if (list != null) {
                    // A null list starts no check. Each detected pattern gets its own task, with
                    // progressBarGroup handed to LoadingView, and checkTask keeps only the newest
                    // one for hideOverlay to cancel.
                    AppLockOverlay.this.checkTask = new PatternCheckTask(AppLockOverlay.this, AppLockOverlay.this.progressBarGroup, list);
                    AppLockOverlay.this.checkTask.execute(new Void[0]);
                }
            }

            @Override
            public void onPatternCleared() {
                AppLockOverlay.this.lockPatternView.removeCallbacks(AppLockOverlay.this.hideRunnable);
                AppLockOverlay.this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if (AppLockOverlay.this.patternErrorState == 1) {
                    AppLockOverlay.this.infoText.setText("");
                }
                else {
                    AppLockOverlay.this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }
        };
        // Clears the drawn pattern and resets the hint text
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                // clearPattern alone leaves the hint text as it is, so the runnable calls
                // onPatternCleared itself to restore the prompt and the Correct mode.
                AppLockOverlay.this.lockPatternView.clearPattern();
                AppLockOverlay.this.patternListener.onPatternCleared();
            }
        };
        // Loaded and cached ads take the same path: the item is stored in adData and rebound
        // through refreshAd. A failure keeps whatever ad is already shown.
        this.adListener = new AdRequestListener() {
            @Override
            public void onConfigLoaded(final AdResult adResult) {
                // The click URL is taken only while adClickUrl is still empty, so the first usable
                // config wins. Each level (result, unit list, first unit, source list) is checked
                // for null or emptiness before element 0 is read.
                if (TextUtils.isEmpty(AppLockOverlay.this.adClickUrl) && adResult != null && adResult.units != null && adResult.units.size() > 0) {
                    final AdResult.AdUnit adUnit = adResult.units.get(0);
                    if (adUnit != null && adUnit.sources != null && adUnit.sources.size() > 0) {
                        AppLockOverlay.this.adClickUrl = adUnit.sources.get(0).url;
                    }
                }
            }

            @Override
            public void onAdLoaded(final AdItem adData) {
                if (adData != null) {
                    AppLockOverlay.this.adData = adData;
                    AppLockOverlay.this.refreshAd();
                }
            }

            @Override
            public void onAdCached(final AdItem adData) {
                if (adData != null) {
                    AppLockOverlay.this.adData = adData;
                    AppLockOverlay.this.refreshAd();
                }
            }

            @Override
            public void onAdFailed() {
            }
        };
        this.context = context;
        this.windowManager = windowManager;
        this.attached = false;
        this.passwordChars = passwordChars;
        // Lock pattern settings are read once here, so later changes do not reach this overlay;
        // only the stored pattern itself is re-read on each check.
        this.minPatternSize = AlpSettings.Display.getMinWiredDots(context);
        this.maxRetries = AlpSettings.Display.getMaxRetries(context);
        this.captchaEnabled = AlpSettings.Security.isAutoSavePattern(context);
        this.dotSize = AlpSettings.Display.getCaptchaWiredDots(context);
        this.stealthMode = AlpSettings.Display.isStealthMode(context);
        // Optional pattern handler class configured in the lock pattern settings
        final char[] callbackClassName = AlpSettings.Security.getEncrypterClass(context);
        // The configured class is loaded and built with its no-arg constructor. Any failure,
        // including a class that is not an IEncrypter, is rethrown as InvalidEncrypterException
        // and aborts construction.
        if (callbackClassName != null) {
            try {
                // With initialize set to false, forName only loads the class; its static setup
                // runs when newInstance creates the object.
                this.patternCallback = (IEncrypter)Class.forName(new String(callbackClassName), false, context.getClassLoader()).newInstance();
            }
            catch (Throwable t) {
                throw new InvalidEncrypterException();
            }
        }
        this.resultIntent = new Intent();
        this.overlayRoot = null;
        (this.overlayParams = new WindowManager.LayoutParams()).type = Build.VERSION.SDK_INT >= 19 ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.overlayParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and receive key events,
        // which the dispatchKeyEvent in overlayRoot relies on for Back.
        this.overlayParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.inflater = LayoutInflater.from(context);
        final View inflate = this.inflater.inflate(R.layout.activity_lock_pattern, null, false);
        inflate.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                // Back or Home hides the overlay. Returning false leaves the event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    AppLockOverlay.this.hideOverlay();
                }
                return false;
            }
        });
        CharSequence text = null;
        LockPatternView.DisplayMode displayMode = null;
        List<LockPatternView.Cell> pattern = null;
        if (this.infoText != null) {
            text = this.infoText.getText();
        }
        if (this.lockPatternView != null) {
            displayMode = this.lockPatternView.getDisplayMode();
        }
        if (this.lockPatternView != null) {
            pattern = this.lockPatternView.getPattern();
        }
        this.patternErrorState = 0;
        // From here on, every view comes from the newly inflated layout. An id missing from
        // activity_lock_pattern leaves a null field, and the calls below then throw
        // NullPointerException.
        this.infoText = (TextView)inflate.findViewById(R.id.alp_42447968_textview_info);
        this.lockPatternView = (LockPatternView)inflate.findViewById(R.id.alp_42447968_view_lock_pattern);
        this.bottomBackLayout = (LinearLayout)inflate.findViewById(R.id.bottom_back);
        this.patternViewLayout = (RelativeLayout)inflate.findViewById(R.id.pattern_view_layout);
        this.errorText = (TextView)inflate.findViewById(R.id.error_text);
        // This stealth setting is replaced further down by the stealthMode value from the lock
        // pattern settings, which is applied last.
        this.lockPatternView.setInStealthMode(BoosterUtils.isAppLockHideTrack(context));
        this.appLauncherLayout = (LinearLayout)inflate.findViewById(R.id.pattern_app_launcher_layout);
        this.appInfoLayout = (LinearLayout)inflate.findViewById(R.id.pattern_app_info_layout);
        this.appIcon = (ImageView)inflate.findViewById(R.id.pattern_app_icon);
        this.appName = (TextView)inflate.findViewById(R.id.pattern_app_name);
        this.bannerContainer = (LinearLayout)inflate.findViewById(R.id.banner_container);
        this.topAdLayout = (RelativeLayout)inflate.findViewById(R.id.top_ad_layout);
        this.topAdImage = (CircleImageView)inflate.findViewById(R.id.top_ad_img);
        this.toolbarLayout = (LinearLayout)inflate.findViewById(R.id.toolbar_layout);
        this.toolbarAppIcon = (ImageView)inflate.findViewById(R.id.toolbar_app_icon);
        this.toolbarAppName = (TextView)inflate.findViewById(R.id.toolbar_app_name);
        this.eggContainer = (LinearLayout)inflate.findViewById(R.id.egg_container);
        this.eggView = (AudiBlV)inflate.findViewById(R.id.balloon_view);
        this.progressBarGroup = inflate.findViewById(R.id.alp_42447968_view_group_progress_bar);
        this.createStepLayout = (LinearLayout)inflate.findViewById(R.id.create_step_layout);
        this.stepNumber = (ImageView)inflate.findViewById(R.id.step_number);
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final ViewGroup.LayoutParams layoutParams = this.lockPatternView.getLayoutParams();
        // The pattern view is a square two thirds of the screen width; for example, a 1080 px wide
        // display gives 720 by 720.
        layoutParams.width = 2 * displayMetrics.widthPixels / 3;
        layoutParams.height = layoutParams.width;
        this.lockPatternView.setLayoutParams(layoutParams);
        // Large and xlarge screens use a fixed pattern view size
        switch (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            // SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE replace the two-thirds
            // size with a dimension resource.
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                final int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);
                final ViewGroup.LayoutParams layoutParams2 = this.lockPatternView.getLayoutParams();
                layoutParams2.width = dimensionPixelSize;
                layoutParams2.height = dimensionPixelSize;
                this.lockPatternView.setLayoutParams(layoutParams2);
                break;
            }
        }
        boolean tactileFeedbackEnabled;
        try {
            // A missing haptic_feedback_enabled value reads as 0. Any error turns feedback off
            // instead of failing construction.
            tactileFeedbackEnabled = (Settings.System.getInt(context.getContentResolver(), "haptic_feedback_enabled", 0) != 0);
        }
        catch (Throwable t2) {
            t2.printStackTrace();
            tactileFeedbackEnabled = false;
        }
        this.lockPatternView.setTactileFeedbackEnabled(tactileFeedbackEnabled);
        this.lockPatternView.setInStealthMode(this.stealthMode);
        this.lockPatternView.setOnPatternListener(this.patternListener);
        if (pattern != null && displayMode != null) {
            this.lockPatternView.setPattern(displayMode, pattern);
        }
        if (!TextUtils.isEmpty(text)) {
            this.infoText.setText(text);
        }
        else if (this.patternErrorState == 1) {
            this.infoText.setText("");
        }
        else {
            this.infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        }
        this.overlayRoot = new RelativeLayout(context) {
            // Back and Home close the locked app and return to the launcher
            public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
                final int keyCode = keyEvent.getKeyCode();
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
                    return super.dispatchKeyEvent(keyEvent);
                }
                // The locked package's processes are killed before the home screen is launched.
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                // non-Activity context. MSG_UNLOCK_FAIL follows 500 ms later if a handler is set.
                // Returning true consumes Back and Home, and every other key goes to the default
                // dispatch.
                final HashSet<String> set = new HashSet<String>();
                set.add(AppLockOverlay.this.lockedPackage);
                MemoryScanner.killProcesses(AppLockOverlay.this.context, set);
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                AppLockOverlay.this.context.startActivity(intent);
                AppLockOverlay.this.hideOverlay();
                if (AppLockOverlay.this.handler != null) {
                    AppLockOverlay.this.handler.sendEmptyMessageDelayed(LockService.MSG_UNLOCK_FAIL, 500L);
                }
                return true;
            }

            public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
                return super.onKeyDown(keyCode, keyEvent);
            }
        };
        // Both sizes are MATCH_PARENT from overlayParams, so the inflated layout fills
        // overlayRoot.
        this.overlayRoot.addView(inflate, new RelativeLayout.LayoutParams(this.overlayParams.width, this.overlayParams.height));
        // Unlock mode hides the creation steps and shows the launcher and toolbar.
        this.createStepLayout.setVisibility(View.GONE);
        this.appLauncherLayout.setVisibility(View.VISIBLE);
        this.toolbarLayout.setVisibility(View.VISIBLE);
        this.patternViewLayout.setBackgroundResource(R.color.theme_color_primary);
        final Drawable appIcon = BoosterUtils.getAppIcon(context, this.lockedPackage);
        if (appIcon != null) {
            this.toolbarAppIcon.setImageDrawable(appIcon);
        }
        this.toolbarAppName.setText(AppManagerUtils.getAppLabel(context, this.lockedPackage));
        // Same exit as Back and Home in overlayRoot: the locked package's processes are killed,
        // the home screen is opened and the overlay is hidden. MSG_UNLOCK_FAIL follows 500 ms
        // later when a handler is set.
        this.bottomBackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final HashSet<String> set = new HashSet<String>();
                set.add(AppLockOverlay.this.lockedPackage);
                MemoryScanner.killProcesses(AppLockOverlay.this.context, set);
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                AppLockOverlay.this.context.startActivity(intent);
                AppLockOverlay.this.hideOverlay();
                if (AppLockOverlay.this.handler != null) {
                    AppLockOverlay.this.handler.sendEmptyMessageDelayed(LockService.MSG_UNLOCK_FAIL, 500L);
                }
            }
        });
        // With a package name, the info text is hidden and the app's label is shown with its icon,
        // or with the bundled icon_app when none is found. Without one, the info text is made
        // visible instead.
        if (this.lockedPackage != null && !TextUtils.isEmpty(this.lockedPackage)) {
            this.infoText.setVisibility(View.GONE);
            if (appIcon != null) {
                this.appIcon.setImageDrawable(appIcon);
            }
            else {
                this.appIcon.setImageResource(R.drawable.icon_app);
            }
            this.appName.setText(AppManagerUtils.getAppLabel(context, this.lockedPackage));
        }
        else {
            this.infoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the current adData to the top ad layout. adData must be a NativeAdWrapper or the cast
     * throws, and a wrapper without a native ad changes nothing. This runs for every loaded or
     * cached ad, so unregisterView drops the previous registration before the layout is registered
     * again.
     */
    public final void refreshAd() {
        if (this.adData != null) {
            this.nativeAd = ((NativeAdWrapper)this.adData).getNativeAd();
            if (this.nativeAd != null) {
                if (this.nativeAd.getAdIcon() != null) {
                    // Picasso loads the icon asynchronously into topAdImage; an ad without an icon
                    // still shows the layout.
                    Picasso.with(this.context).load(this.nativeAd.getAdIcon().getUrl()).into(this.topAdImage, null);
                }
                this.topAdLayout.setVisibility(View.VISIBLE);
                this.nativeAd.unregisterView();
                this.nativeAd.registerViewForInteraction(this.topAdLayout);
                // On tap, close the locked app, report the click and dismiss the overlay
                this.nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(final View view, final MotionEvent motionEvent) {
                        // Only ACTION_UP acts. Returning false leaves the touch unconsumed.
                        // MSG_LOCK_END and hiding come 500 ms after the click is reported.
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            final HashSet<String> set = new HashSet<String>();
                            set.add(AppLockOverlay.this.lockedPackage);
                            MemoryScanner.killProcesses(AppLockOverlay.this.context, set);
                            // The click is reported with the stored adClickUrl, which stays empty
                            // if no config supplied one.
                            AdReporter.reportClick(AppLockOverlay.this.context, AppLockOverlay.this.nativeAd, 16, 1, AppLockOverlay.this.adClickUrl);
                            // new Handler() uses the looper of the thread handling the touch, so
                            // the delayed message and the hide run there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppLockOverlay.this.handler.sendEmptyMessage(LockService.MSG_LOCK_END);
                                    AppLockOverlay.this.hideOverlay();
                                }
                            }, 500L);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Tears the overlay down and may run more than once: attached guards removeView, and every
     * other step checks for null. An exception is printed and swallowed, which also skips the
     * steps after the one that threw.
     */
    public final void hideOverlay() {
        try {
            if (this.attached) {
                this.windowManager.removeView(this.overlayRoot);
                this.attached = false;
            }
            if (this.checkTask != null) {
                this.checkTask.cancel(true);
            }
            if (this.adLoader != null) {
                // Stops ad callbacks, so later loads no longer call refreshAd on this overlay.
                this.adLoader.removeListener(16, this.adListener);
            }
            if (this.adView != null) {
                this.adView.destroy();
            }
            if (this.bannerContainer != null) {
                this.bannerContainer.removeAllViews();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
