/*
 * Click handler of the usage-access guide button. It builds a UsageSettingHintPopup on the first
 * click only, using the activity's WindowManager, and keeps it in accessGuideView. It then hands
 * that same popup to UsageAccessHelper.requestUsageAccess on every click.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;

import com.ralrobex.booster.security.battery.memory.traffic.UsageSettingHintPopup;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;

/**
 * Opens the usage-access settings (request 103) with the hint overlay over them.
 */
final class GuideButtonClickListener implements View.OnClickListener {
    final AppLockUsageAccessGuideActivity activity;

    GuideButtonClickListener(AppLockUsageAccessGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.accessGuideView == null) {
            activity.accessGuideView = new UsageSettingHintPopup(activity, activity.getWindowManager());
        }
        UsageAccessHelper.requestUsageAccess(activity, activity.accessGuideView);
    }
}
