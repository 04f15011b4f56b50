// Stands in for the maker's SDK menu balloons (the ad egg entry): no ad ever fills, so it stays hidden.
package com.fw.basemodules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BalloonsView extends FrameLayout {
    public boolean expanded;

    public BalloonsView(Context context) {
        this(context, null);
    }

    public BalloonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }
}
