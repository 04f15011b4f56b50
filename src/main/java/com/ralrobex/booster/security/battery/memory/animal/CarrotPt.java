/*
 * Drives a small state machine over a lock pattern view. showStep sets the step field and the
 * prompt, and each finished drawing goes through onPatternDrawn. Depending on the step, that
 * method checks the drawing, stores it as the candidate, or compares it with the candidate and
 * saves it. A wrong drawing is shown in error mode and cleared by a delayed runnable, which the
 * next stroke cancels. A successful verify posts an unlock event with the try count, and saving
 * after an OPEN request posts a pattern-saved event; both paths end by finishing.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.bean.UnlockAttempts;
import com.ralrobex.booster.security.battery.memory.c.PatternSavedEvent;
import com.ralrobex.booster.security.battery.memory.c.AppUnlockedEvent;
import com.ralrobex.booster.security.battery.memory.traffic.AppLockOverlay;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.util.AlpSettings;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * Pattern screen of the apps locker, on the layout of the lock overlay. ACTION_OPEN creates the
 * pattern (drawn twice), ACTION_CHANGE_PATTERN asks for the current one first, and
 * ACTION_VERIFY_PATTERN checks a drawing against EXTRA_PATTERN. The pattern is kept as the SHA-1
 * string of its cells in the lock pattern settings, where LockService and BoosterUtils read it.
 */
public class CarrotPt extends BaseActivity {
    private static final String PREFIX = CarrotPt.class.getName();
    public static final String ACTION_OPEN = PREFIX + ".OPEN";
    public static final String ACTION_CHANGE_PATTERN = PREFIX + ".CHANGE_PATTERN";
    public static final String ACTION_VERIFY_PATTERN = PREFIX + ".VERIFY_PATTERN";
    public static final String EXTRA_PATTERN = AppLockOverlay.EXTRA_PATTERN;
    public static final String EXTRA_PACKAGE_NAME = AppLockOverlay.EXTRA_LOCK_PKG_NAME;

    /**
     * Step values used by showStep and onPatternDrawn; after onCreate the step field always holds
     * one of them.
     */
    private static final int STEP_VERIFY = 0;
    private static final int STEP_DRAW_NEW = 1;
    private static final int STEP_CONFIRM_NEW = 2;

    private String action;
    private int step;
    /**
     * The stored pattern as SHA-1 characters, taken from the intent when given, else from the
     * settings; null means none is stored.
     */
    private char[] currentPattern;
    /**
     * SHA-1 of the first drawing during creation, kept until the confirm step compares against it.
     */
    private String newPattern;
    private String packageName;
    /**
     * Counts wrong drawings in the verify step; nothing in this class resets it while the screen
     * lives.
     */
    private int failedAttempts;
    /**
     * The fewest cells a new pattern may have, from the lock pattern display settings.
     */
    private int minWiredDots;

    private TextView infoText;
    private TextView errorText;
    private LockPatternView lockPatternView;
    private View createStepLayout;
    private ImageView stepNumber;

    // Clears a wrong drawing a second after it was shown
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
            errorText.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        Intent intent = getIntent();
        action = intent.getAction();
        packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        // A pattern passed in the intent wins over the saved one, so a caller can verify against a
        // given value.
        currentPattern = intent.getCharArrayExtra(EXTRA_PATTERN);
        if (currentPattern == null) {
            currentPattern = AlpSettings.Security.getPattern(this);
        }
        minWiredDots = AlpSettings.Display.getMinWiredDots(this);

        infoText = (TextView) findViewById(R.id.alp_42447968_textview_info);
        errorText = (TextView) findViewById(R.id.error_text);
        lockPatternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        createStepLayout = findViewById(R.id.create_step_layout);
        stepNumber = (ImageView) findViewById(R.id.step_number);
        findViewById(R.id.bottom_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The app whose pattern is asked for is shown in the middle, and in the bar on top when
        // the caller asks for SHOW_ACTIONBAR.
        View launcherLayout = findViewById(R.id.pattern_app_launcher_layout);
        View toolbarLayout = findViewById(R.id.toolbar_layout);
        launcherLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.GONE);
        // Without a package, the icon and name areas both stay hidden.
        if (!TextUtils.isEmpty(packageName)) {
            Drawable icon = BoosterUtils.getAppIcon(this, packageName);
            String label = AppManagerUtils.getAppLabel(this, packageName);
            ImageView appIcon = (ImageView) findViewById(R.id.pattern_app_icon);
            ImageView toolbarAppIcon = (ImageView) findViewById(R.id.toolbar_app_icon);
            if (icon != null) {
                appIcon.setImageDrawable(icon);
                toolbarAppIcon.setImageDrawable(icon);
            } else {
                appIcon.setImageResource(R.drawable.icon_app);
                toolbarAppIcon.setImageResource(R.drawable.icon_app);
            }
            ((TextView) findViewById(R.id.pattern_app_name)).setText(label);
            ((TextView) findViewById(R.id.toolbar_app_name)).setText(label);
            launcherLayout.setVisibility(View.VISIBLE);
            if (intent.getBooleanExtra("SHOW_ACTIONBAR", false)) {
                toolbarLayout.setVisibility(View.VISIBLE);
            }
        }

        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // A new stroke cancels a pending clear, so the delayed runnable cannot wipe the
                // drawing being made.
                lockPatternView.removeCallbacks(clearRunnable);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPatternDrawn(pattern);
            }

            @Override
            public void onPatternCleared() {
                // A view that is already cleared needs no pending clear.
                lockPatternView.removeCallbacks(clearRunnable);
            }
        });

        // Changing starts with the current pattern; with none stored yet it starts a new one.
        if (ACTION_VERIFY_PATTERN.equals(action)
                || (ACTION_CHANGE_PATTERN.equals(action) && currentPattern != null)) {
            showStep(STEP_VERIFY);
        } else {
            // Every other case draws a new pattern: OPEN, an unknown action, or CHANGE with
            // nothing stored.
            showStep(STEP_DRAW_NEW);
        }
    }

    private void showStep(int step) {
        this.step = step;
        // Any half-drawn or wrong pattern from the previous step is cleared before the prompt
        // changes.
        lockPatternView.clearPattern();
        // The track is hidden only when an existing pattern is drawn, never while a new one is made.
        lockPatternView.setInStealthMode(step == STEP_VERIFY && BoosterUtils.isAppLockHideTrack(this));
        switch (step) {
            case STEP_VERIFY:
                createStepLayout.setVisibility(View.GONE);
                infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                break;
            case STEP_DRAW_NEW:
                createStepLayout.setVisibility(View.VISIBLE);
                stepNumber.setImageResource(R.drawable.lock_step_1);
                infoText.setText(R.string.lock_pattern_draw_new);
                break;
            case STEP_CONFIRM_NEW:
                createStepLayout.setVisibility(View.VISIBLE);
                stepNumber.setImageResource(R.drawable.lock_step_2);
                infoText.setText(R.string.lock_pattern_confirm);
                break;
        }
    }

    private void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        // All comparisons use the SHA-1 string of the cells, never the cell list, so the stored
        // chars and newPattern are compared as text.
        String sha1 = LockPatternUtils.patternToSha1(pattern);
        switch (step) {
            case STEP_VERIFY:
                // With no stored pattern, verification can never succeed; each miss counts toward
                // the tries sent on success.
                if (currentPattern == null || !Arrays.equals(currentPattern, sha1.toCharArray())) {
                    failedAttempts++;
                    showWrong(getString(R.string.app_lock_error));
                } else if (ACTION_CHANGE_PATTERN.equals(action)) {
                    showStep(STEP_DRAW_NEW);
                } else {
                    // Same event as an unlock on the overlay: the tries it took and the package.
                    UnlockAttempts buffer = new UnlockAttempts();
                    // Tries are the misses plus this success: two wrong drawings and then a right
                    // one give 3.
                    buffer.length = failedAttempts + 1;
                    EventBus.getDefault().post(new AppUnlockedEvent(buffer, packageName));
                    finish();
                }
                break;
            case STEP_DRAW_NEW:
                // A drawing that is too short stays in the first step; for example, 3 cells
                // against a minimum of 4 shows the minimum message.
                if (pattern.size() < minWiredDots) {
                    showWrong(getString(R.string.lock_pattern_min_dots, minWiredDots));
                } else {
                    newPattern = sha1;
                    showStep(STEP_CONFIRM_NEW);
                }
                break;
            case STEP_CONFIRM_NEW:
                if (!sha1.equals(newPattern)) {
                    // A mismatch starts creation over at step one. The view is already empty from
                    // showStep, so the error shows as the message and vibration.
                    showStep(STEP_DRAW_NEW);
                    showWrong(getString(R.string.lock_pattern_mismatch));
                    break;
                }
                // Saved as chars of the SHA-1 string, the same form that verify compares against.
                AlpSettings.Security.setPattern(this, sha1.toCharArray());
                Toast.makeText(this, R.string.lock_pattern_saved, Toast.LENGTH_SHORT).show();
                if (ACTION_OPEN.equals(action)) {
                    // The apps locker set-up goes on to usage access; the event carries nothing.
                    EventBus.getDefault().post(new PatternSavedEvent(null));
                }
                finish();
                break;
        }
    }

    private void showWrong(String message) {
        // Error mode, vibration and message come first, then a clear delayed by one second hides
        // the message and empties the view.
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        BoosterUtils.vibrateView(lockPatternView);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        lockPatternView.postDelayed(clearRunnable, 1000L);
    }
}
