package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;

import com.ralrobex.booster.security.battery.memory.notification.SmartLockNotification;
import com.ralrobex.booster.security.battery.memory.notification.floatwindow.NotificationFloatWindow;
import com.fw.basemodules.ad.model.AdItem;
import com.fw.basemodules.listener.LockScreenGuideListener;
import com.fw.basemodules.utils.ConnectivityUtils;

public final class AdReminder$3 implements LockScreenGuideListener {
	final AdReminder reminder;
	
	public AdReminder$3(AdReminder reminder) {
		this.reminder = reminder;
	}

	@Override
	public final void onAdReady(AdItem ad) {
		// This only runs while online. Without a connection the ad is dropped instead.
		if (ConnectivityUtils.isConnected(reminder.context)) {
			SmartLockNotification.show(reminder.context);
			NotificationFloatWindow floatWindow = new NotificationFloatWindow(reminder.context);
			try {
			    if( !floatWindow.isShowing ) {
			        final Context context = floatWindow.context;
			        floatWindow.windowManager.addView(floatWindow.contentView, floatWindow.layoutParams);
			        floatWindow.isShowing = true;
			        
			        StatsTracker.getInstance(context).track("lockscreen_guide", "notification", "show");
			        floatWindow.handler.removeMessages(0);
			        // Any pending message 0 is replaced by one due after 5 seconds for type 3, or
			        // after 10 seconds otherwise.
			        floatWindow.handler.sendEmptyMessageDelayed(0, floatWindow.type == 3
			        				? 5000 : 10000);
			        EventLogger.logNotificationShow(context, "floating_notice", "charge");
			    }
			} catch (Exception ignored) {
			}
			// Exceptions while adding the window are swallowed, so the ad is still shown even if
			// the float window failed.
			ad.show();
		} else {
			ad.status = 0;
		}
	}
}
