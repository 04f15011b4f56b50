/*
 * Posts the smart-lock notification under id 116 with no precondition and always returns true.
 * Tapping it sends a broadcast with action "open_smart_lock" to MnNBR rather than starting an
 * activity, and each show is logged and tracked.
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
import com.ralrobex.booster.security.battery.memory.ptoer.MnNBR;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;

public final class SmartLockNotification {
    public static boolean show(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setAutoCancel(true);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_layout_smart_lock);
        rv.setTextViewText(R.id.title, context.getString(R.string.smart_lock_notify_title));
        rv.setTextViewText(R.id.msg, context.getString(R.string.smart_lock_notify_msg));
        rv.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_smart_lock);
        rv.setImageViewResource(R.id.icon_right, R.drawable.ic_notify_smart_lock_right);
        // Unlike the other notifications, the custom layout is passed to the builder before
        // build() instead of being assigned to contentView afterwards.
        builder.setContent(rv);

        Intent intent = new Intent(context, MnNBR.class);
        intent.setAction("open_smart_lock");
        // getBroadcast delivers the tap to a receiver, so whatever opens next is decided by MnNBR.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        builder.setColor(NotificationHelper.getNotifyColor(context, 116));

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (Build.VERSION.SDK_INT >= 16) {
            notification.priority = Notification.PRIORITY_MAX;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 116 is the same id NotificationFloatWindow cancels when its copy of this layout is
        // tapped.
        nm.notify(116, notification);
        EventLogger.logNotificationShow(context, "smart_lock_notice", "116");
        StatsTracker.getInstance(context).track("lockscreen_guide", "notification", "show");
        return true;
    }
}
