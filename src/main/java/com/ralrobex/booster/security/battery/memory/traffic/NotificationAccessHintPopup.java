/*
 * Reuses the usage-settings hint bar and changes only its message: the superclass builds hintView,
 * and this constructor swaps the text of its app_usage_setting_hint view for the
 * notification-access hint, formatted with the app's name.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * The hint bar of UsageSettingHintPopup, telling the user to turn notification access on.
 */
public final class NotificationAccessHintPopup extends UsageSettingHintPopup {

    public NotificationAccessHintPopup(final Context context, final WindowManager windowManager) {
        super(context, windowManager);
        ((TextView) this.hintView.findViewById(R.id.app_usage_setting_hint)).setText(context.getString(R.string.notification_access_setting_hint, context.getString(R.string.app_name)));
    }
}
