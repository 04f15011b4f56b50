/*
 * Posts a low-battery notification under id 121 when it is not suppressed, the device is not
 * charging, the level is at most 20 percent and NotificationHelper's last-shown time for 121 is
 * not from today. Returns false when any condition fails, and true both when it posts and when
 * sampling skips the post.
 */
package com.ralrobex.booster.security.battery.memory.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.SampleRateController;

public final class ExtendBatteryNotification {
    public static boolean show(Context context) {
        float batteryLevel = BoosterUtils.getBatteryLevelPercent(context);
        // Because the test is !(level > 20), a level of 20.0 qualifies and 20.1 does not.
        boolean shouldShow = !NotificationHelper.isSuppressed(context, 121)
                && !BoosterUtils.isCharging(context)
                && !(batteryLevel > 20.0f)
                && !BoosterUtils.isSameDay(NotificationHelper.getLastShownTime(context, 121), System.currentTimeMillis());
        if (shouldShow) {
            // Skipping here calls neither markNotified nor setNotificationState, so a later call
            // on the same day can pass the checks again.
            if (!SampleRateController.getInstance(context).shouldSample()) {
                return true;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.ic_notification_small_battery);
            builder.setAutoCancel(true);
            Intent intent = new Intent(context, HorseBt.class);
            intent.putExtra("from_notification", "121");
            intent.putExtra("ignore_time", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setColor(NotificationHelper.getNotifyColor(context, 121));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Reuses the overheat layout. The title is blanked, pre_title carries the heading, and
            // the temperature view shows the level truncated by the int cast, so 19.9 becomes
            // "19%".
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_layout_overheat);
            rv.setTextViewText(R.id.title, "");
            rv.setTextViewText(R.id.pre_title, context.getString(R.string.extend_battery_notification_title));
            rv.setTextViewText(R.id.temperature, ((int) batteryLevel) + "%");
            rv.setTextViewText(R.id.msg, context.getString(R.string.extend_battery_notification_msg));
            rv.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_battery_1);
            rv.setTextViewText(R.id.button, context.getString(R.string.extend));
            notification.contentView = rv;
            if (Build.VERSION.SDK_INT >= 16) {
                notification.priority = Notification.PRIORITY_MAX;
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(121, notification);
            // Records the post through NotificationHelper under the same id 121 that the
            // suppression and last-shown checks above read.
            NotificationHelper.markNotified(context, 121);
            NotificationHelper.setNotificationState(context, 121, true);
            EventLogger.reportSampleRate(context);
            return true;
        }
        return false;
    }
}
