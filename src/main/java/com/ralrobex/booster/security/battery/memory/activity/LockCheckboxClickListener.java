/*
 * Toggles the activity's lockChecked flag on each click and swaps the checkbox image to the
 * selected or the normal drawable to match.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;
import android.widget.ImageView;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * Flips the guide's smart-lock checkbox.
 */
final class LockCheckboxClickListener implements View.OnClickListener {
    final GuideActivity activity;
    final ImageView checkbox;

    LockCheckboxClickListener(GuideActivity activity, ImageView checkbox) {
        this.activity = activity;
        this.checkbox = checkbox;
    }

    @Override
    public void onClick(View view) {
        // The flag is kept on the activity rather than in the image, so the state outlives this
        // listener.
        activity.lockChecked = !activity.lockChecked;
        checkbox.setImageResource(activity.lockChecked ? R.drawable.ic_guide_checkbox_selected
                : R.drawable.ic_guide_checkbox_normal);
    }
}
