/*
 * Listens to the fade-out of the junk clean page; only its end does any work. It sets cleanDone
 * and stores last_junk_clean_time with commit. It starts the result page with junkTotal, then
 * stores clean_complete_last_time with apply and finishes the page.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nineoldandroids.animation.Animator;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

/**
 * The page has faded out: the clean is done, its time is saved and the result page opens.
 */
final class ExitAnimatorListener implements Animator.AnimatorListener {
    final JunkCleanActivity activity;

    ExitAnimatorListener(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.cleanDone = true;
        // commit writes this key synchronously, while the second key below goes through apply,
        // which writes in the background.
        activity.getSharedPreferences("BC", Context.MODE_PRIVATE).edit().putLong("last_junk_clean_time", System.currentTimeMillis()).commit();
        // The last argument is true only when fromNotification is neither null nor empty, as
        // TextUtils.isEmpty checks.
        BoosterUtils.startBoostResultPageWithFlags(activity, activity.junkTotal, "PAGE_CLEAN", false,
                !TextUtils.isEmpty(activity.fromNotification));
        SharedPreferences.Editor editor = activity.getSharedPreferences("BC", Context.MODE_PRIVATE).edit();
        editor.putLong("clean_complete_last_time", System.currentTimeMillis());
        editor.apply();
        activity.finish();
    }

    /**
     * A cancel does nothing here; an Animator still calls onAnimationEnd after it, so the page
     * still finishes.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
