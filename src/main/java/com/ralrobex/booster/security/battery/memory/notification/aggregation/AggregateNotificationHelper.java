/*
 * Posts or removes the single cleaner notification, id 301, that shows how many notifications
 * NotificationDismisser currently keeps. NotificationMonitorService and
 * NotificationAggregator.handleNotification call updateNotification after they change the kept
 * list, so the count follows each interception and each removal.
 */
package com.ralrobex.booster.security.battery.memory.notification.aggregation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.Tiger;

/**
 * The one notification that stands for all kept notifications; a tap opens the cleaner's list.
 */
public final class AggregateNotificationHelper {
    private static final int NOTIFICATION_ID = 301;

    /**
     * Shows the count of kept notifications, or takes the notification away when the cleaner is
     * off or keeps nothing.
     */
    public static void updateNotification(Context context) {
        // hasEnoughNotifications means at least one kept item, so with zero kept the notification
        // is cancelled instead of showing a count of 0.
        if (!NotificationAggregator.isEnabled(context) || !NotificationAggregator.hasEnoughNotifications(context)) {
            cancelAll(context);
            return;
        }
        int count = NotificationDismisser.getNotifications(context).size();
        Intent intent = new Intent(context, Tiger.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 301 with FLAG_UPDATE_CURRENT makes every update reuse one PendingIntent
        // rather than add another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notify_aggregation);
        builder.setContentTitle(context.getString(R.string.notification_cleaner));
        builder.setContentText(context.getString(R.string.notification_aggregation_count, count));
        builder.setContentIntent(pendingIntent);
        // Each new count is posted under the same id, so this keeps an update from sounding or
        // vibrating again.
        builder.setOnlyAlertOnce(true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Only the summary notification is cancelled; the kept list is left as it is.
     */
    public static void cancelAll(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }
}
