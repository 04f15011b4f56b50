/*
 * Enlarges a view evenly by animating its X and Y scale together from normal size to 1.1.
 */
package com.ralrobex.booster.security.battery.memory.b;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/** 放大动画 **/
public final class GrowScaleAnimator extends BaseViewAnimator {
    @Override public final void prepare(View view) {
        // Both axes get the same two values, so growth is uniform and finishes at 1.1.
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleY", new float[]{1f, 1.1f}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{1f, 1.1f}));
    }
}
