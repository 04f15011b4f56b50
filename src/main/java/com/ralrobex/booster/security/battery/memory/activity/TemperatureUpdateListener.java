/*
 * Animation update listener for the CPU cooler: each frame converts the animated value to the
 * display unit and appends the unit text.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Shows each animated Celsius value in the chosen unit.
 */
final class TemperatureUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CpuCoolerActivity activity;

    TemperatureUpdateListener(CpuCoolerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values; a float animator would fail this cast.
        int value = (Integer) animation.getAnimatedValue();
        activity.temperatureText.setText(CpuCoolerActivity.toDisplayTemperature(activity, value) + activity.temperatureUnit);
    }
}
