package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * The clean button's countdown ring: 0 to 100, with the seconds left (4 to 0) in its middle.
 */
final class TimeProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CleanActivity activity;

    TimeProgressUpdateListener(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        activity.timeProgressBar.setProgress(value);
        activity.timeProgressText.setText(String.valueOf((int) Math.ceil((100 - value) * 4 / 100f)));
    }
}
