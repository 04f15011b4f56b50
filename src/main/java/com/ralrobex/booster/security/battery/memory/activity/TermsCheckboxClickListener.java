/*
 * Click listener that toggles the guide activity's termsChecked flag and redraws the checkbox and
 * the start button's background to match it.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;
import android.widget.ImageView;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * Flips the guide's terms checkbox; the start button shows as disabled while it is unchecked.
 */
final class TermsCheckboxClickListener implements View.OnClickListener {
    final GuideActivity activity;
    final ImageView checkbox;
    final View startLayout;

    TermsCheckboxClickListener(GuideActivity activity, ImageView checkbox, View startLayout) {
        this.activity = activity;
        this.checkbox = checkbox;
        this.startLayout = startLayout;
    }

    @Override
    public void onClick(View view) {
        // The flag is flipped before the redraw, so both the icon and the background use the new
        // value.
        activity.termsChecked = !activity.termsChecked;
        checkbox.setImageResource(activity.termsChecked ? R.drawable.ic_guide_checkbox_selected
                : R.drawable.ic_guide_checkbox_normal);
        // Checked restores the drawable background; unchecked replaces it with a flat disabled
        // color. Only the look changes here, and no enabled state is set.
        if (activity.termsChecked) {
            startLayout.setBackgroundResource(R.drawable.guide_start_btn_bg);
        } else {
            startLayout.setBackgroundColor(activity.getResources().getColor(R.color.guide_start_btn_color_disabled));
        }
    }
}
