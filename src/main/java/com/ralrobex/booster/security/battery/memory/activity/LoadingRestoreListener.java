package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.Animator;

/**
 * The ring is back in place: the cleaned size counts down in it.
 */
final class LoadingRestoreListener implements Animator.AnimatorListener {
    final CleanActivity activity;
    private boolean cancelled;

    LoadingRestoreListener(CleanActivity activity) {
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
        CleanActivity.startCleaningAnimation(activity, activity.junkSize);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
