package com.ralrobex.booster.security.battery.memory.util;

import android.content.Intent;

import com.ralrobex.booster.security.battery.memory.animal.SheepSet;
import com.fw.basemodules.listener.ActionListener;

public final class AdReminder$1 implements ActionListener {
	final AdReminder reminder;
	
	public AdReminder$1(AdReminder reminder) {
		this.reminder = reminder;
	}

	@Override
	public final void onAction() {
		Intent i = new Intent(reminder.context, SheepSet.class);
		// The stored context may not be an Activity, and starting an activity from such a context
		// needs FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		reminder.context.startActivity(i);
	}
}
