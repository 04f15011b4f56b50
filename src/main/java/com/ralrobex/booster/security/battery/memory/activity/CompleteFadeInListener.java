/*
 * Listens to the animation that brings in the complete layout, and only its end step does any
 * work. It runs to completion only if the animation was not cancelled and the listener was built
 * with cleaned set. The page's junkSize is the size that CleanHandler copied in when the scan
 * ended.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;

import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.nineoldandroids.animation.Animator;

/**
 * The complete layout is shown: after a clean, its time is saved and the result page opens.
 */
final class CompleteFadeInListener implements Animator.AnimatorListener {
    final CleanActivity activity;
    final boolean cleaned;
    private boolean cancelled;

    CompleteFadeInListener(CleanActivity activity, boolean cleaned) {
        this.activity = activity;
        this.cleaned = cleaned;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animation (the page is closing) goes no further.
        if (cancelled) {
            return;
        }
        // When cleaned is false, the end of the animation leaves the page open and does nothing
        // else.
        if (cleaned) {
            // Both keys get the same moment, and commit writes them synchronously before the
            // result page is started.
            activity.getSharedPreferences("BC", Context.MODE_PRIVATE).edit()
                    .putLong("last_junk_clean_time", System.currentTimeMillis())
                    .putLong("clean_complete_last_time", System.currentTimeMillis()).commit();
            BoosterUtils.startBoostResultPageWithFlags(activity, activity.junkSize, "PAGE_CLEAN", false, false);
            activity.finish();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Set before onAnimationEnd, which an Animator still calls after a cancel, so that the end
        // step can tell the two cases apart.
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
