/*
 * Stacks three plain text views on white and, once given an ad, fills them from it and registers
 * the whole card for the ad's clicks.
 */
package com.ralrobex.booster.security.battery.memory.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

/**
 * A native ad card built in code: title, text and action of the ad it is given.
 */
public class NativeAdLayout extends LinearLayout {
    /** The one card style there is. */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Null until setNativeAdContent is called.
     */
    private NativeAd nativeAd;
    private final TextView titleView;
    private final TextView bodyView;
    private final TextView actionView;

    /**
     * type is not read; every card gets the same layout.
     */
    public NativeAdLayout(Context context, int type) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        bodyView = new TextView(context);
        actionView = new TextView(context);
        addView(titleView);
        addView(bodyView);
        addView(actionView);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAdContent(NativeAd ad) {
        nativeAd = ad;
        titleView.setText(ad.getAdTitle());
        bodyView.setText(ad.getAdBody());
        actionView.setText(ad.getAdCallToAction());
        // Registers this whole layout, not just the action text, so a tap anywhere on the card
        // goes to the ad.
        ad.registerViewForInteraction(this);
    }
}
