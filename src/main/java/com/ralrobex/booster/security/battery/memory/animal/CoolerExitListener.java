/*
 * Lets HorseCC close once its fade-out animation ends: onAnimationEnd calls finishCooling(false),
 * which marks a completed cooling run. Start, cancel and repeat events do nothing.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import com.nineoldandroids.animation.Animator;

final class CoolerExitListener implements Animator.AnimatorListener {

    final HorseCC cooler;

    CoolerExitListener(HorseCC cooler) {
        this.cooler = cooler;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        cooler.finishCooling(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
