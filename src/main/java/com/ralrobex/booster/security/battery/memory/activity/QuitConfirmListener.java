/*
 * On the quit button, closes the dialog, posts a UsageAccessResultEvent carrying false on the
 * default EventBus, then finishes the guide activity.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.DialogInterface;

import com.ralrobex.booster.security.battery.memory.c.UsageAccessResultEvent;

import de.greenrobot.event.EventBus;

/**
 * Quit: leaves the guide without usage access.
 */
final class QuitConfirmListener implements DialogInterface.OnClickListener {
    final AppLockUsageAccessGuideActivity activity;

    QuitConfirmListener(AppLockUsageAccessGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Subscribers learn that access was not granted before the activity goes away.
        EventBus.getDefault().post(new UsageAccessResultEvent(false));
        activity.finish();
    }
}
