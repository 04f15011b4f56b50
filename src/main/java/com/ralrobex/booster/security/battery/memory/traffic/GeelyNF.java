package com.ralrobex.booster.security.battery.memory.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The native-ad slot of the backup sheet. The ad loader shows the ad inside adItem; clickView is
 * the view registered for the ad's clicks.
 */
public class GeelyNF extends FrameLayout {
    public View clickView;
    public ViewGroup adItem;

    public GeelyNF(Context context, AttributeSet attrs) {
        super(context, attrs);
        adItem = this;
        clickView = this;
    }
}
