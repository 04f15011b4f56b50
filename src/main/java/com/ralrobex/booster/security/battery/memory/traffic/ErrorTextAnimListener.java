package com.ralrobex.booster.security.battery.memory.traffic;

import android.os.Handler;
import android.view.View;

// Shows the error text while it slides in and hides it a second after
final class ErrorTextAnimListener implements com.d.a.a_2.a_3
{
    final AppLockOverlay overlay;
    
    ErrorTextAnimListener(final AppLockOverlay overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public final void a(final com.d.a.a_2 animation) {
        this.overlay.errorText.setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void b(final com.d.a.a_2 animation) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ErrorTextAnimListener.this.overlay.errorText.setVisibility(View.GONE);
            }
        }, 1000L);
    }
    
    @Override
    public final void a() {
    }
}
