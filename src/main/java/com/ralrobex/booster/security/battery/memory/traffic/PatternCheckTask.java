/*
 * Checks one drawn pattern for an AppLockOverlay and applies the result to it. doInBackground
 * reloads the stored pattern from AlpSettings into overlay.passwordChars and compares.
 * onPostExecute either hides the overlay and announces the unlock through overlay.handler and
 * EventBus, or counts a miss, shakes the view, animates the error text and may schedule the
 * pattern reset.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.os.Message;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.LockService;
import com.ralrobex.booster.security.battery.memory.bean.UnlockAttempts;
import com.ralrobex.booster.security.battery.memory.c.AppUnlockedEvent;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.util.AlpSettings;
import haibison.android.lockpattern.util.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

// Compares the drawn pattern with the stored one off the UI thread
final class PatternCheckTask extends LoadingView<Void, Void, Object> {
    final AppLockOverlay overlay;
    /**
     * Cells as delivered by onPatternDetected, kept as a raw List.
     */
    final List pattern;

    PatternCheckTask(final AppLockOverlay overlay, final View view, final List pattern) {
        super(view);
        this.overlay = overlay;
        this.pattern = pattern;
    }

    @Override
    protected final Object doInBackground(final Void... params) {
        // Reloaded on every check, so a pattern changed in settings applies to the next attempt.
        // When no pattern is stored, the result is no match.
        this.overlay.passwordChars = AlpSettings.Security.getPattern(this.overlay.context);
        if (this.overlay.passwordChars != null) {
            // When a callback class is configured, the drawn cells are compared with its decrypt()
            // result instead of the stored characters.
            if (this.overlay.patternCallback != null) {
                return this.pattern.equals(this.overlay.patternCallback.decrypt(this.overlay.context, this.overlay.passwordChars));
            }
            // In the default case, the SHA-1 string of the drawn cells, as characters, must equal
            // the stored characters exactly.
            return Arrays.equals(this.overlay.passwordChars, LockPatternUtils.patternToSha1(this.pattern).toCharArray());
        }
        else {
            return false;
        }
    }

    @Override
    protected final void onPostExecute(final Object o) {
        super.onPostExecute(o);
        // On success the count passed on is misses plus one. For example, two misses then a match
        // gives 3. The overlay is hidden before MSG_UNLOCK_SUCCESS carries the package name.
        if ((boolean)o) {
            final UnlockAttempts buffer = new UnlockAttempts();
            buffer.length = this.overlay.failedAttempts + 1;
            this.overlay.hideOverlay();
            final Message message = Message.obtain();
            message.obj = this.overlay.lockedPackage;
            message.what = LockService.MSG_UNLOCK_SUCCESS;
            this.overlay.handler.sendMessage(message);
            EventBus.getDefault().post(new AppUnlockedEvent(buffer, this.overlay.lockedPackage));
        }
        else {
            ++this.overlay.failedAttempts;
            this.overlay.resultIntent.putExtra(AppLockOverlay.EXTRA_RETRY_COUNT, this.overlay.failedAttempts);
            BoosterUtils.vibrateView(this.overlay.lockPatternView);
            this.overlay.errorText.setText(this.overlay.context.getString(R.string.app_lock_error));
            final YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInDown);
            slideIn.duration(500L);
            slideIn.withListener(new ErrorTextAnimListener(this.overlay)).playOn(this.overlay.errorText);
            // Once failedAttempts reaches maxRetries, the Wrong display, the retry hint and the
            // delayed hideRunnable are skipped. With maxRetries 5, misses one to four are reset
            // after a second and the fifth is not.
            if (this.overlay.failedAttempts < this.overlay.maxRetries) {
                this.overlay.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                this.overlay.infoText.setText(R.string.alp_42447968_msg_try_again);
                this.overlay.lockPatternView.postDelayed(this.overlay.hideRunnable, 1000L);
            }
        }
    }
}
