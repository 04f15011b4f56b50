// Stands in for the maker's SDK shimmer layout: a FrameLayout that pulses its alpha from the base alpha to full.
package com.fw.basemodules.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShimmerFrameLayout extends FrameLayout {
    private float baseAlpha;
    // Shape of the shimmer band: kept as set; the plain stand-in draws no band.
    private float dropoff;
    private int tilt;
    private ObjectAnimator animator;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        useDefaults();
    }

    public void useDefaults() {
        baseAlpha = 0.3f;
        dropoff = 0.5f;
        tilt = 20;
    }

    public void setBaseAlpha(float alpha) {
        baseAlpha = alpha;
    }

    public void setDropoff(float value) {
        dropoff = value;
    }

    public void setTilt(int angle) {
        tilt = angle;
    }

    public void startShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(this, "alpha", baseAlpha, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
