package com.ralrobex.booster.security.battery.memory.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.animal.HorseJC;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.SampleRateController;

/**
 * The memory notice's reminders, all posted under id 119. The code picks the kind and its wording:
 * 11, 12, 21 and 22 report junk files and 51, 52 almost full storage (both open the junk clean);
 * 41, 42 report the battery drained by running apps (opens the boost). Each kind records the time
 * it was shown, so it is offered at most once a day.
 */
public final class CleanNotification {
    private static final int NOTIFY_ID = 119;

    /**
     * The battery reminder is due while not charging and not yet shown today.
     */
    public static boolean isBatteryDue(Context context) {
        long last = context.getSharedPreferences("BC", Context.MODE_PRIVATE)
                .getLong("last_time_of_showing_battery_notification", 0);
        return !BoosterUtils.isCharging(context) && !BoosterUtils.isSameDay(System.currentTimeMillis(), last);
    }

    /**
     * Returns false for an unknown code or when notifications are blocked. A sampled-out call
     * returns true without posting, as the other notices do.
     */
    public static boolean show(Context context, int code) {
        if (NotificationHelper.isSuppressed(context, NOTIFY_ID)) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("BC", Context.MODE_PRIVATE);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_layout_overheat);
        Intent intent;
        String timeKey;
        switch (code) {
            case 11:
            case 12:
            case 21:
            case 22:
                long junkSize = sp.getLong("scanned_junk_size", 0);
                rv.setTextViewText(R.id.temperature, junkSize > 0 ? BoosterUtils.formatFileSize(junkSize) : "");
                rv.setTextViewText(R.id.title, context.getString(code == 11 ? R.string.clean_notification_title_11
                        : code == 12 ? R.string.clean_notification_title_12
                        : code == 21 ? R.string.clean_notification_title_21 : R.string.clean_notification_title_22));
                rv.setTextViewText(R.id.msg, context.getString(R.string.clean_notification_msg_junk));
                rv.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_junk);
                rv.setTextViewText(R.id.button, context.getString(R.string.clean));
                intent = new Intent(context, HorseJC.class);
                intent.putExtra("target", "clean");
                intent.putExtra("junk_size", junkSize);
                timeKey = "last_time_of_showing_junk_notification";
                break;
            case 41:
            case 42:
                rv.setTextViewText(R.id.temperature, ((int) BoosterUtils.getBatteryLevelPercent(context)) + "%");
                rv.setTextViewText(R.id.title, context.getString(code == 41 ? R.string.clean_notification_title_41
                        : R.string.clean_notification_title_42));
                rv.setTextViewText(R.id.msg, context.getString(R.string.clean_notification_msg_battery));
                rv.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_battery_1);
                rv.setTextViewText(R.id.button, context.getString(R.string.boost));
                intent = new Intent(context, HorseBt.class);
                timeKey = "last_time_of_showing_battery_notification";
                break;
            case 51:
            case 52:
                // The percentage is the one AdReminder.NoticeAdNotifier stored when it found the storage this full.
                rv.setTextViewText(R.id.temperature, sp.getInt("scanned_used_storage_percent", 0) + "%");
                rv.setTextViewText(R.id.title, context.getString(code == 51 ? R.string.clean_notification_title_51
                        : R.string.clean_notification_title_52));
                rv.setTextViewText(R.id.msg, context.getString(R.string.clean_notification_msg_storage));
                rv.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_junk);
                rv.setTextViewText(R.id.button, context.getString(R.string.clean));
                intent = new Intent(context, HorseJC.class);
                intent.putExtra("target", "clean");
                intent.putExtra("junk_size", sp.getLong("scanned_junk_size", 0));
                timeKey = "last_time_of_showing_low_storage_notification";
                break;
            default:
                return false;
        }
        rv.setTextViewText(R.id.pre_title, "");

        if (!SampleRateController.getInstance(context).shouldSample()) {
            return true;
        }

        intent.putExtra("from_notification", String.valueOf(code));
        NotificationHelper.post(context, NOTIFY_ID, rv, intent);
        sp.edit().putLong(timeKey, System.currentTimeMillis()).commit();
        EventLogger.logNotificationShow(context, "clean_notice", String.valueOf(code));
        EventLogger.reportSampleRate(context);
        return true;
    }
}
