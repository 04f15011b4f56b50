package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

/**
 * Closes the charge reminder without changing the charge lock setting.
 */
final class ChargeCloseClickListener implements View.OnClickListener {
    final LockChargeNotifyActivity activity;

    ChargeCloseClickListener(LockChargeNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
