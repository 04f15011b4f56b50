/*
 * Dispatches three custom broadcast actions. A cancelled notification clears its stored state, the
 * update action refreshes the aggregate notification, and "open_smart_lock" launches FoxLCN; any
 * other action is ignored.
 */
package com.ralrobex.booster.security.battery.memory.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.booster.security.battery.memory.animal.FoxLCN;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.AggregateNotificationHelper;

public class MnNBR extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The intent must carry an action; a null one throws here.
		if(action.equals("notification_cancelled")) {
			int notificationId = intent.getIntExtra("notification_id", -1);
			// -1 is the default when the extra is missing, so such an intent changes nothing.
			if (notificationId != -1) {
				NotificationHelper.setNotificationState(context, notificationId, false);
			}
		} else if (action.equalsIgnoreCase("com.ralrobex.booster.security.battery.memory.action.UPDATE_AGGRATE_NOTIFICATION")) {
			AggregateNotificationHelper.updateNotification(context);
		} else if(action.equals("open_smart_lock")) {
			Intent i = new Intent(context, FoxLCN.class);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// NEW_TASK is required because a receiver's context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

}
