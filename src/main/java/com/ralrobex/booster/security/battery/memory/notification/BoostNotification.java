/*
 * Checks the suppression flag, the screen state and memory use, then lets the sampler skip the
 * notice. Otherwise it builds the reminder's RemoteViews and posts it with an intent to HorseBt,
 * then logs the show.
 */
package com.ralrobex.booster.security.battery.memory.notification;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;
import com.ralrobex.booster.security.battery.memory.util.SampleRateController;

/**
 * The process notice's boost reminder, id 220: posted while the screen is on and memory use has
 * reached 60%, the level the home screen no longer shows as fine. A false return lets the caller
 * try again later.
 */
public final class BoostNotification {
    private static final int NOTIFY_ID = 220;

    public static boolean show(Context context) {
        // Read once, so the same value both gates the notice and is shown as its big number.
        int usedPercent = MemoryScanner.getMemoryUsagePercent(context);
        // Any failed condition returns false. For example, at 59% usage it returns false, and at
        // 60% it goes on.
        if (NotificationHelper.isSuppressed(context, NOTIFY_ID) || !BoosterUtils.isScreenOn(context)
                || usedPercent < 60) {
            return false;
        }
        // A sampled-out call returns true, so the caller counts it as handled though nothing was
        // posted.
        if (!SampleRateController.getInstance(context).shouldSample()) {
            return true;
        }

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_layout_overheat);
        rv.setTextViewText(R.id.pre_title, context.getString(R.string.boost_notification_title));
        rv.setTextViewText(R.id.temperature, usedPercent + "%");
        // The title is blanked; pre_title carries the heading instead.
        rv.setTextViewText(R.id.title, "");
        rv.setTextViewText(R.id.msg, context.getString(R.string.boost_notification_msg));
        rv.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_boost);
        rv.setTextViewText(R.id.button, context.getString(R.string.boost));

        Intent intent = new Intent(context, HorseBt.class);
        // Marks the launch with the notice id as the string "220".
        intent.putExtra("from_notification", String.valueOf(NOTIFY_ID));
        NotificationHelper.post(context, NOTIFY_ID, rv, intent);
        EventLogger.logNotificationShow(context, "boost_notice", String.valueOf(NOTIFY_ID));
        EventLogger.reportSampleRate(context);
        return true;
    }
}
