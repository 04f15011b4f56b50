/*
 * Listener for the YoYo slide-in that PatternCheckTask plays on the error text after a miss. It
 * makes the text visible when the animation starts and sets it to GONE one second after the
 * animation ends.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.Animator;

// Shows the error text while it slides in and hides it a second after
final class ErrorTextAnimListener implements Animator.AnimatorListener
{
    final AppLockOverlay overlay;
    
    ErrorTextAnimListener(final AppLockOverlay overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public final void onAnimationStart(final Animator animation) {
        this.overlay.errorText.setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void onAnimationEnd(final Animator animation) {
        // The Handler posts to the current thread's looper. With the 500 ms slide-in from
        // PatternCheckTask, the text stays on screen for about 1.5 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ErrorTextAnimListener.this.overlay.errorText.setVisibility(View.GONE);
            }
        }, 1000L);
    }
    
    @Override
    public final void onAnimationCancel(final Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
    }
}
