package com.ralrobex.booster.security.battery.memory.util;

import com.fw.basemodules.listener.FeatureGuideListener;

public final class AdReminder$9 implements FeatureGuideListener {
	final AdReminder reminder;
	
	public AdReminder$9(AdReminder reminder) {
		this.reminder = reminder;
	}

	@Override
	public final void onGuideFinished(String str) {
		// lock_screen is accepted with no action. Only eggs logs the completion event, and a null
		// string throws.
		if (str.equals("lock_screen")) {
		} else if(str.equals("eggs")){
			AnalyticsLogger.logEvent(reminder.context, "fb_mobile_tutorial_completion");
		}
	}
}
