/*
 * Does periodic background work on the IntentService worker thread, one intent at a time. The
 * online report is limited to once per ten minutes using a timestamp in the "BC" preferences. The
 * service also reports the referrer and tracks reach when StatsTracker asks. It starts an app-list
 * sync on a pool thread and, from API 16, reports once whether the lock screen is secure.
 */
package com.ralrobex.booster.security.battery.memory.ptoes;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.ralrobex.booster.security.battery.memory.model.AppListManager;
import com.ralrobex.booster.security.battery.memory.model.SyncRunnable;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;
import com.fw.basemodules.tracking.EventTracker;
import com.fw.basemodules.utils.AppSetUtils;
import com.fw.basemodules.utils.PrefUtils;

import java.util.concurrent.Executors;

public class SiSS extends IntentService {
	public SiSS() {
		super("SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences pref = getSharedPreferences("BC", MODE_PRIVATE);

		// 在线日志
		long ONLINE_TIME = 1000 * 60 * 10l;
		// ONLINE_TIME is 600,000 ms. A missing timestamp reads as 0, so the first run always
		// reports. The time is saved before fetch, so an intent arriving within ten minutes skips
		// even if the fetch is still running.
		if ((System.currentTimeMillis() - pref.getLong(
				"ONLINE_LOG_LAST_TIME", 0L)) > ONLINE_TIME) {
			pref.edit()
					.putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis())
					.apply();
			AppSetUtils.fetch(this, new AppSetUtils.Callback() {
				@Override
				public final void onComplete() {
					EventTracker.reportOnline(SiSS.this);
				}
			});
		}
		EventTracker.reportReferrer(this, null);
		// Like the guide screen, reach is reported at most once per 10 minutes.
		if (StatsTracker.needsReachReport()) {
			StatsTracker.getInstance(getApplicationContext()).trackReach();
		}

		AppListManager manager = AppListManager.getInstance(this);
		// The sync runs off this worker thread, so onHandleIntent can return before it ends.
		Executors.newCachedThreadPool().execute(new SyncRunnable(manager));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			PrefUtils prefUtils = PrefUtils.getInstance(this
					.getApplicationContext());
			int screenLockCount = prefUtils.getInt("SL_AC");
			// Only a stored count of zero or less allows the report. For example, 0 is bumped to 1
			// first, so on the next run 1 fails the check and the report happens only once.
			boolean shouldTrackScreenLock = screenLockCount <= 0;
			if (shouldTrackScreenLock) {
				prefUtils.putInt("SL_AC", screenLockCount + 1);
			}

			if (shouldTrackScreenLock) {
				KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// isKeyguardSecure is API 16, matching the guard; it is true when a PIN, pattern
				// or password secures the lock screen, or the SIM is locked.
				boolean screenLockAC = keyguardManager.isKeyguardSecure();
				StatsTracker.getInstance(this).track(
						"sys_screen_lock",
						String.valueOf(screenLockAC), null);
			}
		}
	}
}
