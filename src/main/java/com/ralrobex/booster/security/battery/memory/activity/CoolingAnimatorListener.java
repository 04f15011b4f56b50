package com.ralrobex.booster.security.battery.memory.activity;

import com.nineoldandroids.animation.Animator;

/**
 * Ends one leg of the temperature drop. A drop above 3 degrees goes on with the rest of it (show
 * set); the last leg fades the cooler layout out.
 */
final class CoolingAnimatorListener implements Animator.AnimatorListener {
    final CpuCoolerActivity activity;
    final boolean show;

    CoolingAnimatorListener(CpuCoolerActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (show) {
            CpuCoolerActivity.animateTemperatureStep(activity, activity.temperature - 3,
                    activity.temperature - activity.temperatureStep);
        } else {
            CpuCoolerActivity.fadeOutCoolerLayout(activity);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
