/*
 * Click handler on the apps-locker settings page that opens CarrotPt to change the pattern.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.animal.CarrotPt;

/**
 * Opens the pattern page to change the apps-locker pattern.
 */
final class ChangePatternClickListener implements View.OnClickListener {
    final AppLockSettingsActivity activity;

    ChangePatternClickListener(AppLockSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The intent names CarrotPt as its class and carries the change-pattern action with no
        // data URI.
        Intent intent = new Intent(CarrotPt.ACTION_CHANGE_PATTERN, null, activity, CarrotPt.class);
        activity.startActivity(intent);
    }
}
