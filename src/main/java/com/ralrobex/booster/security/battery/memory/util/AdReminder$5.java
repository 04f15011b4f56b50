package com.ralrobex.booster.security.battery.memory.util;

import com.fw.basemodules.listener.TrackEventListener;

public final class AdReminder$5 implements TrackEventListener {
	final AdReminder reminder;	
	
	public AdReminder$5(AdReminder str) {
		this.reminder = str;
	}

	@Override
	public final void onEvent(String str, String str2, String str3) {
		StatsTracker.getInstance(reminder.context).track(str, str2, str3);
	}

	@Override
	public final void onDeferredEvent(String str, String str2, String str3) {
		// Deferred events are tracked at once, the same way as regular ones.
		StatsTracker.getInstance(reminder.context).track(str, str2, str3);
	}
}
