/*
 * An animator listener for the clean page's ad card that makes CleanActivity's adView visible the
 * moment its slide-in animation starts. The end, cancel and repeat callbacks do nothing.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.Animator;

/**
 * The ad card slides in; nothing follows it.
 */
final class AdSlideInListener implements Animator.AnimatorListener {
    final CleanActivity activity;

    AdSlideInListener(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The view is shown at start rather than at end, so the card is visible while it moves in
        // instead of appearing only after the animation.
        activity.adView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
