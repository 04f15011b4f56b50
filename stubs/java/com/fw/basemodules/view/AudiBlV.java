// Stands in for the maker's SDK drawer balloon (the ad egg entry): no ad ever fills, so it stays hidden.
package com.fw.basemodules.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same balloon view as BalloonsView, which the other version's main screen (activity/MainActivity)
 * looks up in the shared activity_main layout.
 */
public class AudiBlV extends BalloonsView {
    public boolean showing;

    public AudiBlV(Context context) {
        this(context, null);
    }

    public AudiBlV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void hide(boolean animated) {
        showing = false;
        setVisibility(GONE);
    }
}
