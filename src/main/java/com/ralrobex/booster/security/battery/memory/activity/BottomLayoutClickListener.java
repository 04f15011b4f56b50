package com.ralrobex.booster.security.battery.memory.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;

/**
 * The guide's start area. With the terms checked it stores SP_FIRST_TIME_INSTALL_LAUNCHER, so later
 * launches skip the guide, and opens MainActivity; otherwise it asks for the agreement.
 */
final class BottomLayoutClickListener implements View.OnClickListener {
    final GuideActivity activity;

    BottomLayoutClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.termsChecked) {
            EventTracker.logPageView(activity, "startpage", "start_no");
            Toast.makeText(activity, activity.getString(R.string.guide_btn_disable_toast), Toast.LENGTH_SHORT).show();
        } else {
            EventTracker.logPageView(activity, "startpage", "start_yes");
            SharedPreferences.Editor edit = activity.prefs.edit();
            // commit writes synchronously, so the flag is stored before MainActivity opens.
            edit.putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis());
            edit.putBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", true);
            edit.commit();
            activity.launchMain();
        }
    }
}
