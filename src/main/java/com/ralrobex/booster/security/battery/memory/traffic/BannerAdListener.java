package com.ralrobex.booster.security.battery.memory.traffic;

import android.os.Handler;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import com.ralrobex.booster.security.battery.memory.appsmanager.LockService;

/**
 * Banner ad callbacks for the overlay. A loaded banner makes bannerContainer visible. A click
 * sends MSG_LOCK_END and hides the overlay 200 ms later. Errors change nothing.
 */
public final class BannerAdListener implements AdListener
{
    final AppLockOverlay overlay;
    
    public BannerAdListener(final AppLockOverlay overlay) {
        this.overlay = overlay;
    }
    
    public void onError(final Ad ad, final AdError adError) {
    }
    
    public void onAdLoaded(final Ad ad) {
        this.overlay.bannerContainer.setVisibility(View.VISIBLE);
    }
    
    public void onAdClicked(final Ad ad) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BannerAdListener.this.overlay.handler.sendEmptyMessage(LockService.MSG_LOCK_END);
                BannerAdListener.this.overlay.hideOverlay();
            }
        }, 200L);
    }
    
    public void onLoggingImpression(final Ad ad) {
    }
}
