/*
 * On continue, checks usage access again and, only while it is still missing, sends the user to
 * grant it with a hint popup shown; the dialog is dismissed in both cases.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.DialogInterface;

import com.ralrobex.booster.security.battery.memory.traffic.UsageSettingHintPopup;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;

/**
 * Continue: opens the usage-access settings again while access is still missing.
 */
final class QuitContinueListener implements DialogInterface.OnClickListener {
    final AppLockUsageAccessGuideActivity activity;

    QuitContinueListener(AppLockUsageAccessGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!UsageAccessHelper.hasUsageAccess(activity)) {
            // The popup is created once, tied to the activity's window manager, and kept on the
            // activity for later requests.
            if (activity.accessGuideView == null) {
                activity.accessGuideView = new UsageSettingHintPopup(activity, activity.getWindowManager());
            }
            UsageAccessHelper.requestUsageAccess(activity, activity.accessGuideView);
        }
        dialog.dismiss();
    }
}
