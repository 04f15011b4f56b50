// Stands in for Facebook Audience Network's NativeAd: a loaded native ad, which the ad stand-in never produces.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public abstract class NativeAd implements Ad {
    /** An image of the ad (icon or cover). */
    public interface Image {
        String getUrl();

        int getWidth();

        int getHeight();
    }

    public abstract String getAdTitle();

    public abstract String getAdBody();

    public abstract String getAdSubtitle();

    public abstract String getAdSocialContext();

    public abstract String getAdCallToAction();

    public abstract Image getAdIcon();

    public abstract Image getAdCoverImage();

    public abstract void registerViewForInteraction(View view);

    public abstract void registerViewForInteraction(View view, List<View> clickableViews);

    public abstract void unregisterView();

    public abstract void setOnTouchListener(View.OnTouchListener listener);
}
