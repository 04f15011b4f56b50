/*
 * Click handler for the charge reminder's checkbox. It flips the activity's checked flag and swaps
 * the image to match.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * Flips the checkbox of the charge reminder and its image.
 */
final class ChargeCheckboxClickListener implements View.OnClickListener {
    final LockChargeNotifyActivity activity;

    ChargeCheckboxClickListener(LockChargeNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag is flipped first and the image is chosen from its new value, so the two stay in
        // step.
        activity.checked = !activity.checked;
        activity.checkbox.setImageResource(activity.checked ? R.drawable.ic_charge_guide_checkbox_selected
                : R.drawable.ic_charge_guide_checkbox_normal);
    }
}
