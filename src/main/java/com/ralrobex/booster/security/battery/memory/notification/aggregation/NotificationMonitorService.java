package com.ralrobex.booster.security.battery.memory.notification.aggregation;

import android.app.Notification;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * The notification listener. While the cleaner is on, a clearable notification of an app whose
 * intercept flag is set in AppsProvider is removed from the shade and kept by
 * NotificationDismisser; the aggregate notification is updated and NotificationEvent posted.
 */
public class NotificationMonitorService extends NotificationListenerService {
    /**
     * The intercepted notifications of this process, by NotificationItem key; their content intents
     * open them from the list.
     */
    public static HashMap<String, Notification> cachedNotifications = new HashMap<String, Notification>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        if (!NotificationAggregator.isEnabled(this) || !sbn.isClearable()
                || getPackageName().equals(packageName) || !isInterceptOn(packageName)) {
            return;
        }
        Notification notification = sbn.getNotification();
        NotificationItem item = new NotificationItem();
        item.packageName = packageName;
        item.id = sbn.getId();
        item.tag = sbn.getTag();
        item.time = sbn.getPostTime();
        item.key = NotificationItem.keyOf(packageName, item.id, item.tag);
        Bundle extras = NotificationCompat.getExtras(notification);
        if (extras != null) {
            item.title = extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
            item.text = extras.getCharSequence(NotificationCompat.EXTRA_TEXT);
        }
        if (item.title == null) {
            item.title = AppManagerUtils.getAppLabel(this, packageName);
        }
        if (item.text == null) {
            item.text = notification.tickerText;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(packageName, sbn.getTag(), sbn.getId());
        }
        cachedNotifications.put(item.key, notification);
        NotificationDismisser.add(this, item);
        AggregateNotificationHelper.updateNotification(this);
        EventBus.getDefault().post(new NotificationEvent());
    }

    /**
     * Abstract before API 21, so it is declared; a notification removed elsewhere changes nothing
     * that is kept.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * True when the package's row in AppsProvider has the intercept flag set.
     */
    private boolean isInterceptOn(String packageName) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(AppsProvider.CONTENT_URI, new String[]{"PACKAGE_NAME"},
                    "(APP_IS_INTERCEPT_NOTIFICATION = 1) AND (PACKAGE_NAME = ?)", new String[]{packageName}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
