package com.ralrobex.booster.security.battery.memory.animal;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.AggregateNotificationHelper;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationDismisser;

/**
 * Switch listener for notification aggregation. It stores the choice, shows or hides the settings
 * container, and updates the status text.
 */
final class TigerBL$1 implements CompoundButton.OnCheckedChangeListener {
    final TigerBL owner;

    TigerBL$1(TigerBL bl) {
        this.owner = bl;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NotificationAggregator.setEnabled(owner, isChecked);
        owner.settingsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        TextView textView = owner.switchStatusText;
        int statusTextId;
        if (isChecked) {
            statusTextId = R.string.notification_switch_status_on;
        } else {
            statusTextId = R.string.notification_switch_status_off;
        }
        textView.setText(statusTextId);
        // Only turning the switch off cancels the aggregate notifications and dismisses all
        // others. Turning it on restores nothing.
        if (!isChecked) {
            AggregateNotificationHelper.cancelAll(owner);
            NotificationDismisser.dismissAll(owner);
        }
    }
}
