/*
 * OK button of the charge lock reminder. With the box checked it turns the charge lock screen on
 * and records the choice. It then posts ChargeGuideConfirmedEvent on the default EventBus and
 * closes the reminder.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.event.ChargeGuideConfirmedEvent;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;
import com.fw.basemodules.utils.ConnectivityUtils;

import de.greenrobot.event.EventBus;

/**
 * With the checkbox checked, turns the charge lock screen on; then closes the reminder.
 */
final class ChargeOkClickListener implements View.OnClickListener {
    final LockChargeNotifyActivity activity;

    ChargeOkClickListener(LockChargeNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.checked) {
            // The setting is enabled only when the box is checked. Unchecked leaves it as it was.
            ConnectivityUtils.setChargeLockScreenEnabled(activity, true);
            StatsTracker.getInstance(activity).track("lockscreen_guide", "notification", "open");
        }
        // The event is posted whether or not the box was checked, before finish, so subscribers
        // learn the reminder was confirmed either way.
        EventBus.getDefault().post(new ChargeGuideConfirmedEvent());
        activity.finish();
    }
}
