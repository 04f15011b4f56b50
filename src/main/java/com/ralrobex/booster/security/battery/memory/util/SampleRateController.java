package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Random;

public final class SampleRateController {

	private SharedPreferences prefs;
	private Context appContext;

	public static SampleRateController getInstance(Context context) {
		if (instance == null)
			instance = new SampleRateController(context);
		return instance;
	}

	private static SampleRateController instance;

	private SampleRateController(Context context) {
		// The application context is kept so the singleton does not hold an Activity.
		appContext = context.getApplicationContext();
		prefs = context.getSharedPreferences("NTS", Context.MODE_PRIVATE);
	}

	public final float getSampleRate() {
		// The rate is a percentage. It is 100 until shouldSample stores another value.
		return prefs.getFloat("nsru", 100f);
	}

	/**
	 * 实际使用时调用，该计数通知将用于下次启动时的采样率考量
	 */
	public final void recordUsage() {
		int c = 0;
		long lastUpdateRateTotalUsage = prefs.getLong("lurtu", 0);
		// "lurtu" is written only by shouldSample, so the count restarts whenever that date is not
		// today.
		boolean newDay = !BoosterUtils.isSameDay(lastUpdateRateTotalUsage, System.currentTimeMillis());
		if (newDay) {
			// new cycle starts at 1
			c = 1;
		} else {
			c = prefs.getInt("nctu", 0) + 1;
		}
		prefs.edit().putInt("nctu", c).apply();
		// report the current sample rate
		if (appContext != null) {
			try {
				float sampleRate = SampleRateController.getInstance(appContext).getSampleRate();
				StatsTracker.getInstance(appContext).trackNow("ntfu", "2",
						String.valueOf(sampleRate));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * On first call the state is initialized and sampling is always on. When
	 * the last update was yesterday or earlier, the rate is stepped depending on whether
	 * there was usage in that cycle, then the chance is rolled.
	 */
	public final boolean shouldSample() {
		float sampleRate = prefs.getFloat("nsru", 100f);
		boolean shouldUpdateByDate;
		long lastUpdateRateTotalUsage = prefs.getLong("lurtu", 0);
		// Zero means the state was never initialised.
		if (lastUpdateRateTotalUsage == 0) {
			// first run: rate 100, count 0, date now
			prefs.edit().putFloat("nsru", 100f).putInt("nctu", 0).putLong("lurtu", System.currentTimeMillis()).apply();
			return rollChance(100);
		}
		{
			Calendar now = Calendar.getInstance();
			Calendar former = Calendar.getInstance();
			former.setTimeInMillis(lastUpdateRateTotalUsage);
			// jump to yesterday
			now.add(Calendar.DATE, -1);
			// last update was yesterday, or a full day before that moment
			shouldUpdateByDate = former.before(now) || now.get(Calendar.YEAR) == former.get(Calendar.YEAR)
					&& now.get(Calendar.MONTH) == former.get(Calendar.MONTH)
					&& now.get(Calendar.DATE) == former.get(Calendar.DATE);

		}
		// A last update dated yesterday or earlier steps the rate once, however many days passed.
		// One dated today leaves the rate and count unchanged.
		if (shouldUpdateByDate) {
			boolean yesterdayIsUsed = (prefs.getInt("nctu", 0) > 0);
			float targetRate;
			// Used yesterday steps the rate up: 10 to 20, 20 to 50, anything higher to 100. Unused
			// steps it down: 100 to 50, 50 to 20, 20 and below 10 to 10.
			if (yesterdayIsUsed) {
				if (sampleRate <= 10) {
					targetRate = 20f;
				}
				else if (sampleRate <= 20) {
					targetRate = 50f;
				}
				else {
					targetRate = 100f;
				}
			}
			else {
				if (sampleRate >= 100) {
					targetRate = 50f;
				}
				else if (sampleRate >= 50) {
					targetRate = 20f;
				}
				else if (sampleRate >= 20 || sampleRate <= 10) {
					targetRate = 10f;
				}
				else {
					// Reached only for rates strictly between 10 and 20.
					targetRate = 100f;
				}
			}

			// new stage: target rate, count 0, date now
			sampleRate = targetRate;
			prefs.edit().putFloat("nsru", sampleRate).putInt("nctu", 0).putLong("lurtu", System.currentTimeMillis()).apply();
		}

		return rollChance(sampleRate);
	}
	
	/**
	 * nextFloat times 100 falls in [0, 100), so a chance of 100 always passes and 10 passes about
	 * one time in ten.
	 */
	private static boolean rollChance(float chance) {
		float random = new Random().nextFloat() * 100;
        return random <= chance;
	}
}
