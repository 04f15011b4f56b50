package com.ralrobex.booster.security.battery.memory.b;

import android.view.View;

import com.b.a.a.a_2;
import com.d.a.j;

/** 放大动画 **/
public final class GrowScaleAnimator extends a_2 {
    /**
     * Both axes go from 1 to 1.1 and stay at 1.1, so the view ends 10% larger.
     */
    @Override public final void a(View view) {
        a.a(j.a(view, "scaleY", new float[]{1f, 1.1f}), j.a(view, "scaleX", new float[]{1f, 1.1f}));
    }
}
