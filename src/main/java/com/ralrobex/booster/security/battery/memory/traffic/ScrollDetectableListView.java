package com.ralrobex.booster.security.battery.memory.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The apps list of the apps manager screen.
 */
public class ScrollDetectableListView extends ListView {

    public ScrollDetectableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
