package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.Animator;

/**
 * The counting scan is over: the summary shows.
 */
final class ScanAnimatorListener implements Animator.AnimatorListener {
    final CleanActivity activity;
    private boolean cancelled;

    ScanAnimatorListener(CleanActivity activity) {
        this.activity = activity;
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
        activity.showCleanSummary();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
