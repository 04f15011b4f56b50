/*
 * Eases out with 1 − (t − 1)^4: 0 maps to 0, 1 maps to 1, and 0.5 already reaches 0.9375.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.view.animation.Interpolator;

public final class QuartOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(final float t) {
        return 1.0F - (t - 1.0F) * (t - 1.0F) * (t - 1.0F) * (t - 1.0F);
    }
}
