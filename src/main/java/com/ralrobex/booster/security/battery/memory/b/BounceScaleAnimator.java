/*
 * Makes a view squash and spring by running matching X and Y scale keyframes together, so it keeps
 * its aspect ratio.
 */
package com.ralrobex.booster.security.battery.memory.b;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/** 弹性缩放动画 **/
public final class BounceScaleAnimator extends BaseViewAnimator {
    @Override public final void prepare(View view) {
        // The keyframes overshoot to 1.1, dip to 0.8, rebound to 1.07 and settle at 1.
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.1f, 0.8f, 1.07f, 1f}),
            ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.1f, 0.8f, 1.07f, 1f}));
    }
}
