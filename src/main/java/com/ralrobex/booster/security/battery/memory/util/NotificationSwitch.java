package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * The system's notification switch for this app: when the user turns the app's notifications off
 * in the system settings, no reminder is posted.
 */
public final class NotificationSwitch {
    private static NotificationSwitch instance;
    private final Context context;

    private NotificationSwitch(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationSwitch getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationSwitch(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
