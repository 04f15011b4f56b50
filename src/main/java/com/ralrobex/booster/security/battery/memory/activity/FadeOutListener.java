package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.Animator;

/**
 * Attached to the cooler layout fade-out; when it ends the cooling is finished and its time stored.
 */
final class FadeOutListener implements Animator.AnimatorListener {
    final CpuCoolerActivity activity;

    FadeOutListener(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        CpuCoolerActivity.completeCooling(activity);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
