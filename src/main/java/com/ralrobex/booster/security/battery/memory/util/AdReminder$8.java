package com.ralrobex.booster.security.battery.memory.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BearSMg;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.fw.basemodules.ad.model.AdItem;
import com.fw.basemodules.ad.model.type.notice.AppsLockerNoticeAd;
import com.fw.basemodules.listener.AppsLockerListener;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class AdReminder$8 implements AppsLockerListener {
	final AdReminder reminder;
	
	public AdReminder$8(AdReminder reminder) {
		this.reminder = reminder;
	}

	@Override
	public final void onAdReady(final AdItem ad) {
		if (ad instanceof AppsLockerNoticeAd) {
			Context context = reminder.context;
			SharedPreferences sharedPreferences = context.getSharedPreferences("BC", 0);
			// Setup counts as done only while it is initialised and usage access is still granted.
			// Only then is the reminder skipped.
			boolean isAppLockerAlreadySetup = sharedPreferences.getBoolean("apps_locker_initialized", false)
					&& UsageAccessHelper.hasUsageAccess(context);

			boolean isValid;
			if (!isAppLockerAlreadySetup) {
				long firstLauncherTime = sharedPreferences.getLong("SP_FIRST_LAUNCHER_TIME", 0);
				// A reminder is due only on the calendar day 1 or 4 days after first launch. A
				// missing launch time (0) puts those days near the epoch, so nothing matches.
				isValid = BoosterUtils.isSameDay(
						firstLauncherTime + TimeUnit.DAYS.toMillis(1), System.currentTimeMillis())
						|| BoosterUtils.isSameDay(firstLauncherTime + 4 * TimeUnit.DAYS.toMillis(1),
								System.currentTimeMillis());
			} else {
				isValid = false;
			}
			if (isValid) {
				long lastTimeShowNotification = sharedPreferences.getLong(
						"last_time_of_showing_apps_locker_notification", 0L);
				// At most one such notification is shown per day.
				if (BoosterUtils.isSameDay(lastTimeShowNotification, System.currentTimeMillis())) {
					isValid = false;
				}
			}
			if (isValid) {
				Calendar c = Calendar.getInstance();
				// It is shown only from 20:00 local time onwards.
				if (c.get(Calendar.HOUR_OF_DAY) < 20) {
					isValid = false;
				}
			}
			if (isValid) {
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.notify_layout_apps_locker);
				remoteViews.setTextViewText(R.id.title,
						context.getString(R.string.apps_locker_notification_title_1));
				remoteViews.setImageViewResource(R.id.icon_big,
						R.drawable.ic_notify_apps_locker);
				remoteViews.setTextViewText(R.id.button, context.getString(R.string.lock));
				HashSet<String> packages = AppManagerUtils.getRecommendedPackages(context);
				// Icons need at least 4 recommended packages and API 15 or newer. Otherwise the
				// icon row is cleared.
				if (packages.size() < 4 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					remoteViews.removeAllViews(R.id.app_icons);
				} else {
					Iterator<String> it = packages.iterator();
					// i is the next free slot, from 1 to 4. It advances only when an icon loads,
					// so failed lookups leave no gaps, and the loop stops once slot 4 is filled.
					int i = 1;
					while (true) {
						if (!it.hasNext()) {
							break;
						}
						if (i >= 5)
							break;
						Drawable d = BoosterUtils.getAppIcon(context,
								it.next());
						if (d != null) {
							Bitmap b = BoosterUtils.drawableToBitmap(d);
							switch (i) {
							case 1:
								remoteViews.setImageViewBitmap(R.id.app_icon_1, b);
								break;
							case 2:
								remoteViews.setImageViewBitmap(R.id.app_icon_2, b);
								break;
							case 3:
								remoteViews.setImageViewBitmap(R.id.app_icon_3, b);
								break;
							case 4:
								remoteViews.setImageViewBitmap(R.id.app_icon_4, b);
								break;
							}
							i++;
						}
					}
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setSmallIcon(R.drawable.ic_notification_small);
				builder.setAutoCancel(true);
				Intent intent = new Intent(context, BearSMg.class);
				intent.putExtra("PAGE_TARGET", 2);
				intent.putExtra("target", "apps_locker");
				intent.putExtra("from_notification", "115");
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
				builder.setDeleteIntent(NotificationHelper.getDeleteIntent(context, 115));
				Notification notification = builder.build();
				notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
				// From API 16 the layout is the expanded view. Older versions only have the
				// standard content view.
				if (Build.VERSION.SDK_INT >= 16) {
					notification.bigContentView = remoteViews;
				} else {
					notification.contentView = remoteViews;
				}
				NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
				// A fixed id of 115 replaces an earlier notification of this kind instead of
				// stacking a new one.
				notificationManager.notify(115, notification);
				EventLogger.logNotificationShow(context, "app_locker_notice",
						"115");
				// The time is saved after posting, so the same-day check above suppresses repeats.
				context.getSharedPreferences("BC", 0).edit()
						.putLong("last_time_of_showing_apps_locker_notification",
								System.currentTimeMillis())
						.commit();
			}
		}
	}
}
