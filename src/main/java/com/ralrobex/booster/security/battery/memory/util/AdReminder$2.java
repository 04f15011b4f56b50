package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;

import com.ralrobex.booster.security.battery.memory.notification.BoostNotification;
import com.fw.basemodules.ad.model.AdItem;

final class AdReminder$2 implements Runnable {
	final AdReminder reminder;
	final Context context;
	final AdItem callback;
	/**
	 * This holds the remaining attempt count, not a time. Each failed show passes it on reduced by
	 * one.
	 */
	final int delay;

	AdReminder$2(AdReminder reminder, Context context, AdItem callback, int delay) {
		this.reminder = reminder;
		this.context = context;
		this.callback = callback;
		this.delay = delay;
	}

	@Override
	public final void run() {
		// The ad is shown only after the boost notification actually appeared.
		if (BoostNotification.show(context)) {
			callback.show();
		} else {
			reminder.retryBoostNotification(context, callback, delay - 1);
		}
	}
}
