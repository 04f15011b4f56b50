package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * The size has counted down to zero: the clean is done and the complete layout fades in.
 */
final class CleanEndListener implements Animator.AnimatorListener {
    final CleanActivity activity;
    final float from;
    private boolean cancelled;

    CleanEndListener(CleanActivity activity, float from) {
        this.activity = activity;
        this.from = from;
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
        CleanActivity.markCleanSucceeded(activity);
        activity.rotateLoading.stop();
        activity.loadingLayout.setVisibility(View.GONE);
        CleanActivity.fadeInCompleteLayout(activity, true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
