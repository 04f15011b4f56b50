/*
 * OK handler of the relock-delay dialog. It reads the one-element holders filled by
 * DelayRelockChoiceListener and updates the row's text with the label. It then stores the delay
 * under app_lock_delay_time in the default preferences, posts a LockSettingsChangedEvent on the
 * default EventBus, and mirrors the delay in the activity's relockDelay field.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.c.LockSettingsChangedEvent;

import de.greenrobot.event.EventBus;

/**
 * Saves the picked relock delay, shows it, and tells the lock service to reload.
 */
final class DelayRelockConfirmListener implements DialogInterface.OnClickListener {
    final AppLockSettingsActivity activity;
    final TextView delayRelockValue;
    final String[] selectedLabel;
    final long[] selectedDelay;

    DelayRelockConfirmListener(AppLockSettingsActivity activity, TextView delayRelockValue, String[] selectedLabel,
            long[] selectedDelay) {
        this.activity = activity;
        this.delayRelockValue = delayRelockValue;
        this.selectedLabel = selectedLabel;
        this.selectedDelay = selectedDelay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        delayRelockValue.setText(selectedLabel[0]);
        // commit writes synchronously, so the new delay is already stored when the event below is
        // posted and any subscriber reads the preference.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("app_lock_delay_time", selectedDelay[0]).commit();
        EventBus.getDefault().post(new LockSettingsChangedEvent());
        activity.relockDelay = selectedDelay[0];
    }
}
