package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.os.Handler;

import com.fw.basemodules.ad.model.AdItem;
import com.fw.basemodules.ad.model.AdRules;
import com.fw.basemodules.ad.model.type.DelayedAd;
import com.fw.basemodules.ad.model.type.StandardAd;
import com.fw.basemodules.ad.scheduler.AdRequestCounter;
import com.fw.basemodules.ad.scheduler.AdScheduler;
import com.fw.basemodules.ad.scheduler.AdShowTask;
import com.fw.basemodules.listener.DelayedAdListener;
import com.fw.basemodules.utils.CommonUtils;
import com.fw.basemodules.utils.PrefUtils;

public final class AdReminder$10 implements DelayedAdListener {
	final AdReminder reminder;
	
	public AdReminder$10(AdReminder reminder) {
		this.reminder = reminder;
	}

	@Override
	public final void onAdReady(AdItem ad) {
		if (ad instanceof DelayedAd) {
			AdScheduler scheduler = new AdScheduler(ad.context, (StandardAd) ad);
			if (scheduler.ad != null) {
				if (CommonUtils.shouldSkipAd(scheduler.ad.context)) {
					scheduler.ad.status = 0;
				} else {
					Context context = scheduler.context;
					long lastRequestDate = PrefUtils.getInstance(context).getLong("ad_request_date", 0L);
					// On a new day the request counter is cleared before the throttle check.
					if (!CommonUtils.isSameDay(lastRequestDate, System.currentTimeMillis())) {
						AdRequestCounter.reset(context);
					}
					long elapsed = System.currentTimeMillis() - lastRequestDate;
					// More than 30 minutes since the last request always passes. From 5 to 30
					// minutes it passes only while fewer than 3 requests are counted. With no
					// stored date (0) the gap is huge, so it passes.
					boolean canRequest = elapsed > 1800000L
							|| elapsed >= 300000L && PrefUtils.getInstance(context).getInt("ad_request_num") < 3;
					if (!canRequest) {
						scheduler.ad.status = 0;
					} else if (!AdRules.canShow(scheduler.ad.context)
							&& !CommonUtils.matchesCondition(scheduler.context, ((DelayedAd) scheduler.ad).getCondition())) {
						scheduler.ad.status = 0;
					} else {
						// An nhkp value of 1 shortens the wait to 2 seconds. Otherwise the ad's
						// own delay applies.
						scheduler.quickShow = scheduler.ad.getConfigInt("nhkp") == 1;
						new Handler().postDelayed(new AdShowTask(scheduler),
								scheduler.quickShow ? 2000L : ((DelayedAd) scheduler.ad).getShowDelay());
					}
				}
			}
		}
	}
}
