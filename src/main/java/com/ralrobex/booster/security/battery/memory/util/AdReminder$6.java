package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrobex.booster.security.battery.memory.notification.CleanNotification;
import com.ralrobex.booster.security.battery.memory.notification.CoolerNotification;
import com.ralrobex.booster.security.battery.memory.notification.ExtendBatteryNotification;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.fw.basemodules.ad.model.AdItem;
import com.fw.basemodules.ad.model.type.notice.MemoryNoticeAd;
import com.fw.basemodules.ad.model.type.notice.ProcessNoticeAd;
import com.fw.basemodules.ad.mopub.base.common.util.DeviceUtils;
import com.fw.basemodules.listener.NotificationAdListener;
import com.fw.basemodules.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AdReminder$6 implements NotificationAdListener {
	final AdReminder reminder;
	
	public AdReminder$6(AdReminder reminder) {
		this.reminder = reminder;
	}

	@Override
	public final void onAdReady(AdItem ad) {
		boolean isValid = true;
		// If offline with an ad, reset it and stop. A null ad passes this check.
		if (!DeviceUtils.isNetworkAvailable(this.reminder.context) && ad != null) {
			ad.status = 0;
			return;
		}

		Context context = reminder.context;
		boolean memisOn = PrefUtils.getInstance(context).getBoolean("MEM_MESSAGE_ST", true);
		boolean proisOn = PrefUtils.getInstance(context).getBoolean("PRO_MESSAGE_ST", true);

		if (ad instanceof MemoryNoticeAd && memisOn) {
			boolean oldView;
			// A null context or ad counts as due. Otherwise the last clean must be at least the ad
			// interval ago.
			oldView = context == null || ad == null
					|| System.currentTimeMillis() - BoosterUtils.getCleanCompleteLastTime(context) >= ad.getInterval();
			if (!oldView) {
				ad.status = 0;
			} else {
				// If notification 119 was already shown today, every memory candidate is blocked.
				if (NotificationHelper.wasShown(context, 119)
						&& BoosterUtils.isSameDay(
								NotificationHelper.getLastShownTime(context, 119),
								System.currentTimeMillis())) {
					isValid = false;
				} else {
					// Candidate codes are added in pairs, one at the front and one at the end.
					// When there are several, one is picked at random.
					List<Integer> list = new ArrayList<>();
					long time = context.getSharedPreferences("BC", 0)
							.getLong("last_time_of_showing_junk_notification", 0);
					boolean res = !BoosterUtils.isSameDay(System.currentTimeMillis(), time);
					if (res) {
						list.add(0, 11);
						list.add(12);
						list.add(0, 21);
						list.add(22);
					}
					boolean shouldShow = CleanNotification.isBatteryDue(context);
					if (shouldShow) {
						list.add(0, 41);
						list.add(42);
					}
					shouldShow = false;
					long [] stats = BoosterUtils.getExternalStorageStats();
					if( stats[0] != 0 ) {
						// Used over total storage. For example, 90 of 100 gives 0.90, which passes
						// 0.85 and stores 90.
						double usedPercent = (double)stats[1] / stats[0];
						if( usedPercent >= 0.85 ) {
							SharedPreferences sp = context.getSharedPreferences( "BC", 0 );
							SharedPreferences.Editor e = sp.edit();
							e.putInt( "scanned_used_storage_percent", (int)(usedPercent * 100) );
							e.commit();
							long lastLowStorageTime = sp.getLong( "last_time_of_showing_low_storage_notification", 0 );
							shouldShow = !BoosterUtils.isSameDay( System.currentTimeMillis(), lastLowStorageTime );
						}
					}
					if( shouldShow ) {
						list.add(0, 51);
						list.add(52);
					}
					
					boolean shouldContinue = !list.isEmpty();
					if (!shouldContinue) {
						isValid = false;
					} else if (NotificationSwitch.getInstance(context).isEnabled()) {
						if (list.size() == 1) {
							isValid = CleanNotification.show(context, list.get(0));
						} else {
							isValid = CleanNotification.show(context,
									list.get(new Random().nextInt(list.size())));
						}
					}
				}

				if (isValid) {
					ad.show();
				} else {
					ad.status = 0;
				}
			}

		} else if (ad instanceof ProcessNoticeAd && proisOn) {
			long lastTime = context.getSharedPreferences("BC", 0).getLong(
					"show_notification_time_" + 119, -1);

			long cur = System.currentTimeMillis();
			// This is true only if the time stored for 119 is under 120 seconds ago. A missing
			// time (-1) makes it false.
			boolean showGuideNotification = 120 > (cur - lastTime) / 1000;
			boolean oldView;
			// The boost retry is scheduled on its own. The cooler and battery checks below still
			// run and may reset the status again.
			if (!showGuideNotification) {
				oldView = context == null || ad == null
						|| System.currentTimeMillis()
						- BoosterUtils.getLastShortcutBoostCleanTime(context) >= ad.getInterval();
				if (oldView) {
					reminder.retryBoostNotification(context, ad, 3);
				} else {
					ad.status = 0;
				}
			}
			oldView = context == null || ad == null
					|| System.currentTimeMillis()
					- BoosterUtils.getLastCpuCoolerTime(context) >= ad.getInterval();
			isValid = oldView;
			if (!isValid) {
				ad.status = 0;
			} else {

				CoolerNotification.showOverheat(context, ad, 3);
			}

			// A failed battery notification resets the status even if the earlier steps succeeded.
			if (!ExtendBatteryNotification.show(context)) {
				ad.status = 0;
			}
		} else
			ad.status = 0;
	}
}
