package com.ralrobex.booster.security.battery.memory.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;
import android.support.v4.content.ContextCompat;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.ptoer.MnNBR;

/**
 * Per-id notification state in the preferences file "BC": the time a notification was last posted
 * under "show_notification_time_" + id, and whether it is still showing under
 * "notification_state_" + id. Posting sets the state to true; opening the notification's screen or
 * swiping it away sets it back to false.
 */
public final class NotificationHelper {
    private static final String BC = "BC";

    public static void setNotificationState(Context context, int notificationId, boolean showing) {
        context.getSharedPreferences(BC, Context.MODE_PRIVATE).edit()
                .putBoolean("notification_state_" + notificationId, showing).commit();
    }

    public static boolean wasShown(Context context, int notificationId) {
        return context.getSharedPreferences(BC, Context.MODE_PRIVATE)
                .getBoolean("notification_state_" + notificationId, false);
    }

    /**
     * True when the user has blocked this app's notifications, so nothing posted would be seen.
     */
    public static boolean isSuppressed(Context context, int notificationId) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void markNotified(Context context, int notificationId) {
        context.getSharedPreferences(BC, Context.MODE_PRIVATE).edit()
                .putLong("show_notification_time_" + notificationId, System.currentTimeMillis()).commit();
    }

    public static long getLastShownTime(Context context, int notificationId) {
        SharedPreferences sp = context.getSharedPreferences(BC, Context.MODE_PRIVATE);
        return sp.getLong("show_notification_time_" + notificationId, 0);
    }

    public static int getNotifyColor(Context context, int notificationId) {
        return ContextCompat.getColor(context, R.color.theme_color_primary);
    }

    /**
     * Sent when the user swipes the notification away; MnNBR then clears its state.
     */
    public static PendingIntent getDeleteIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, MnNBR.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("notification_id", notificationId);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts the reminder view rv under notificationId, opening intent on a tap, and records it as
     * posted and showing.
     */
    static void post(Context context, int notificationId, RemoteViews rv, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setDeleteIntent(getDeleteIntent(context, notificationId));
        builder.setColor(getNotifyColor(context, notificationId));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.contentView = rv;
        if (Build.VERSION.SDK_INT >= 16) {
            notification.priority = Notification.PRIORITY_MAX;
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
        markNotified(context, notificationId);
        setNotificationState(context, notificationId, true);
    }
}
