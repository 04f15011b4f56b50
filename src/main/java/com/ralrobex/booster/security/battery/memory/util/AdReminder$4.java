package com.ralrobex.booster.security.battery.memory.util;

import com.ralrobex.booster.security.battery.memory.offer.OfferLoadThread;
import com.fw.basemodules.listener.OfferListener;
import com.fw.basemodules.offer.model.OfferInfo;

public final class AdReminder$4 implements OfferListener {
	final AdReminder reminder;
	
	public AdReminder$4(AdReminder reminder) {
		this.reminder = reminder;
	}

	@Override
	public final void onOfferLoaded(OfferInfo result) {
		// The offer is handled on its own thread, so this callback returns without waiting for it.
		new OfferLoadThread(reminder.context, result).start();
	}
}
