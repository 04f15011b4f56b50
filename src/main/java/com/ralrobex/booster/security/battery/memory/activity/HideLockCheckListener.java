/*
 * Checked-change handler that writes each new state of the switch under app_lock_hide_track in the
 * default shared preferences with commit, without posting any event or touching the activity's
 * fields.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/**
 * Saves the "hide lock track" switch.
 */
final class HideLockCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AppLockSettingsActivity activity;

    HideLockCheckListener(AppLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("app_lock_hide_track", checked).commit();
    }
}
