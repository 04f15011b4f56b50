// Stands in for the maker's SDK native ad row at the top of the apps list: a layout whose parts the app looks up; no ad ever fills, so it starts hidden.
package com.fw.basemodules.ad.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BydLTS extends FrameLayout {
    public RelativeLayout rootLayout;
    public TextView titleView;
    public ImageView iconView;
    public TextView descView;
    public TextView actionView;
    public TextView adFlagView;
    public LinearLayout adChoiceContainer;

    public BydLTS(Context context) {
        this(context, null);
    }

    public BydLTS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
