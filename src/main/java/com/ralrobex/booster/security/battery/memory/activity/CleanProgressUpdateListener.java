package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.ValueAnimator;

import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

/**
 * The clean: the size left counts down from from to 0 and the bottom bar fills with what is gone.
 */
final class CleanProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CleanActivity activity;
    final float from;

    CleanProgressUpdateListener(CleanActivity activity, float from) {
        this.activity = activity;
        this.from = from;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float left = (Float) animation.getAnimatedValue();
        activity.cleanSizeText.setText(BoosterUtils.formatFileSize((long) left));
        CleanActivity.refreshProgress(activity, (long) (from - left), (long) from);
    }
}
