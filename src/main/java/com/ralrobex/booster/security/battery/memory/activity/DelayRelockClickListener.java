/*
 * Click handler for the relock-delay row. It keeps the value TextView given at construction and
 * passes it, together with the activity, to AppLockSettingsActivity.showDelayRelockDialog on every
 * click.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Opens the relock-delay choice dialog.
 */
final class DelayRelockClickListener implements View.OnClickListener {
    final AppLockSettingsActivity activity;
    final TextView delayRelockValue;

    DelayRelockClickListener(AppLockSettingsActivity activity, TextView delayRelockValue) {
        this.activity = activity;
        this.delayRelockValue = delayRelockValue;
    }

    @Override
    public void onClick(View view) {
        AppLockSettingsActivity.showDelayRelockDialog(activity, delayRelockValue);
    }
}
