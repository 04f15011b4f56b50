package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.Animator;

/**
 * The countdown ran out: the clean starts as if the button were pressed.
 */
final class TimeProgressEndListener implements Animator.AnimatorListener {
    final CleanActivity activity;
    private boolean cancelled;

    TimeProgressEndListener(CleanActivity activity) {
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
        activity.cleanClickListener.onClick(activity.bottomButtonLayout);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
