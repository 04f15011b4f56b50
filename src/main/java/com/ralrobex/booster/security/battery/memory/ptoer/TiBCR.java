/*
 * Calls LockService.ensureRunning for any broadcast received, without looking at the intent.
 */
package com.ralrobex.booster.security.battery.memory.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrobex.booster.security.battery.memory.appsmanager.LockService;

public class TiBCR extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LockService.ensureRunning(context);
	}

}
