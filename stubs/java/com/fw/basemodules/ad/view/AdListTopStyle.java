// Stands in for the maker's SDK native ad row shown at the top of a list: no ad ever fills, so it starts hidden.
package com.fw.basemodules.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdListTopStyle extends FrameLayout {
    public AdListTopStyle(Context context) {
        this(context, null);
    }

    public AdListTopStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
