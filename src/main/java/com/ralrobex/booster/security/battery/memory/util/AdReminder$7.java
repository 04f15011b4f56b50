package com.ralrobex.booster.security.battery.memory.util;

import com.fw.basemodules.listener.AdStatusListener;

/**
 * This holds the reminder only and declares no callbacks of its own.
 */
public final class AdReminder$7 implements AdStatusListener {
	final AdReminder reminder;
	
	public AdReminder$7(AdReminder reminder) {
		this.reminder = reminder;
	}
}
