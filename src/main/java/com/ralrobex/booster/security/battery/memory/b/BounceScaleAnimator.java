package com.ralrobex.booster.security.battery.memory.b;

import android.view.View;

import com.b.a.a.a_2;
import com.d.a.j;

/** 弹性缩放动画 **/
public final class BounceScaleAnimator extends a_2 {
    /**
     * Both axes use the same keyframes 1.1, 0.8, 1.07, 1, so the view overshoots, dips and settles
     * back at its natural size.
     */
    @Override public final void a(View view) {
        a.a(j.a(view, "scaleY", new float[]{1.1f, 0.8f, 1.07f, 1f}),
            j.a(view, "scaleX", new float[]{1.1f, 0.8f, 1.07f, 1f}));
    }
}
