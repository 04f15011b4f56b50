/*
 * Relays screen broadcasts to LockService. Screen off pauses the watcher at once and again 500 ms
 * later. Screen on cancels that pending pause and posts resetTask.
 */
package com.ralrobex.booster.security.battery.memory.appsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {

	final LockService lockService;

	ScreenReceiver(final LockService lockService) {
		this.lockService = lockService;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// Removing the callback stops a quick off-then-on from pausing the watcher again after
			// the reset.
			lockService.handler.removeCallbacks(lockService.pauseWatcherTask);
			lockService.handler.post(lockService.resetTask);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			lockService.handler.postDelayed(lockService.pauseWatcherTask, 500);
			lockService.pauseWatcher();
		}
	}

}
