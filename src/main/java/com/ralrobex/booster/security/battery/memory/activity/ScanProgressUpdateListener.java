package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

/**
 * The counting scan: as the count runs from 0 to count, the size shown grows to size and the path
 * line walks through the items.
 */
final class ScanProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CleanActivity activity;
    final long size;
    final float count;
    final List items;

    ScanProgressUpdateListener(CleanActivity activity, long size, float count, List items) {
        this.activity = activity;
        this.size = size;
        this.count = count;
        this.items = items;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        activity.showScanResult((long) (size * (value / count)), CleanActivity.getItemPath((int) value, items));
    }
}
