package com.ralrobex.booster.security.battery.memory.activity;

import android.view.animation.Animation;

/**
 * The last summary row has slid out: the ring moves back into place.
 */
final class SlideOutListener implements Animation.AnimationListener {
    final CleanActivity activity;

    SlideOutListener(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CleanActivity.restoreLoadingLayout(activity);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
