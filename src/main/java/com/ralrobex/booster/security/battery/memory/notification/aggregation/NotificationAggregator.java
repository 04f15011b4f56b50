package com.ralrobex.booster.security.battery.memory.notification.aggregation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

/**
 * The notification cleaner's switch and access check, and what happens to one kept notification.
 * NotificationMonitorService takes the notifications of the chosen apps out of the shade and
 * NotificationDismisser keeps them until they are opened or removed.
 */
public final class NotificationAggregator {
    private static final String KEY_ENABLED = "notification_aggregation_enabled";

    /**
     * True when the user has allowed this app's notification listener in the system settings.
     */
    public static boolean isAccessGranted(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences("BC", Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("BC", Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * The packages whose notifications are intercepted unless the user chose otherwise: the white
     * list AppListManager stores under KEY_NOTIFICATION_WHITE_LIST. Empty until a list was fetched.
     */
    public static Set<String> getDefaultInterceptPackages(Context context) {
        HashSet<String> packages = new HashSet<String>();
        String list = context.getSharedPreferences("BC", Context.MODE_PRIVATE).getString("KEY_NOTIFICATION_WHITE_LIST", null);
        if (list != null) {
            try {
                JSONArray array = new JSONArray(list);
                for (int i = 0; i < array.length(); i++) {
                    packages.add(array.optString(i));
                }
            } catch (JSONException e) {
            }
        }
        return packages;
    }

    /**
     * True while notifications are kept, so the aggregate notification stands for them.
     */
    public static boolean hasEnoughNotifications(Context context) {
        return NotificationDismisser.getNotifications(context).size() > 0;
    }

    /**
     * Drops one kept notification. With open, its own content intent is sent; when that is gone
     * (the process was restarted since it was intercepted) the app is launched instead.
     */
    public static void handleNotification(Context context, String packageName, int id, String tag, long time, boolean open) {
        String key = NotificationItem.keyOf(packageName, id, tag);
        Notification notification = NotificationMonitorService.cachedNotifications.remove(key);
        NotificationDismisser.remove(context, key);
        if (open) {
            boolean opened = false;
            if (notification != null && notification.contentIntent != null) {
                try {
                    notification.contentIntent.send();
                    opened = true;
                } catch (PendingIntent.CanceledException e) {
                }
            }
            if (!opened) {
                AppManagerUtils.launchApp(context, packageName);
            }
        }
        AggregateNotificationHelper.updateNotification(context);
    }
}
