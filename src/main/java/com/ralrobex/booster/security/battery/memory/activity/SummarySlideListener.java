package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.Animator;

/**
 * The summary is in place: the clean button counts down.
 */
final class SummarySlideListener implements Animator.AnimatorListener {
    final CleanActivity activity;
    private boolean cancelled;

    SummarySlideListener(CleanActivity activity) {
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
        CleanActivity.startTimeProgress(activity);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
