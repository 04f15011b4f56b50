/*
 * An ImageView whose start plays the rotate_linear animation and whose stop clears it; started
 * records which of the two was called last.
 */
package com.ralrobex.booster.security.battery.memory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * A ring that turns while something loads.
 */
public class RotateLoading extends ImageView {
    public boolean started;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        started = true;
        // Loaded anew on every start, so the turn restarts from its first frame.
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_linear));
    }

    public void stop() {
        started = false;
        clearAnimation();
    }
}
