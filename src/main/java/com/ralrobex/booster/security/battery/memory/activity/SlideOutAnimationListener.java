/*
 * Listens for the end of a view animation and hands over to the activity's exit animation; the
 * start and repeat callbacks are left empty, so only the end matters.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.animation.Animation;

/**
 * The last row has slid out: the page fades out.
 */
final class SlideOutAnimationListener implements Animation.AnimationListener {
    final JunkCleanActivity activity;

    SlideOutAnimationListener(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.playExitAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
