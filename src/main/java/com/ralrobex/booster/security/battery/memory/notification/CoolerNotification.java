/*
 * Posts an overheat notification at most twice per calendar day, retrying every five minutes while
 * the screen stays on. showOverheat schedules each check, reads the temperature asynchronously and
 * either recurses with one fewer retry or hands off to postOverheatNotification. That method
 * builds a RemoteViews notification and stamps one of two time slots in the "BC" preferences file.
 * Both methods read the same two slot keys, so the eligibility test in showOverheat and the slot
 * choice after posting stay in step. callback.show() runs only when postOverheatNotification
 * returns true.
 */
package com.ralrobex.booster.security.battery.memory.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.HorseCC;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.SampleRateController;
import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;
import com.fw.basemodules.ad.model.AdItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CoolerNotification {
    /**
     * Fixed notification id, so each post replaces the previous overheat notification; it also
     * prefixes the from_notification extra and log label, for example type 11 gives "210_11".
     */
    private static int notifyId = 210;

    /**
     * Checks every five minutes, up to retryCount times. A failed attempt (too cool, both daily
     * slots used, or the post failed) schedules the next check with one fewer retry. Screen off or
     * retries used up sets callback.status to 0 and stops. new Handler() binds to the calling
     * thread's Looper, so the caller's thread needs one.
     */
    public static void showOverheat(final Context context, final AdItem callback, final int retryCount) {
        // Each recursive call passes retryCount - 1, so a starting count of 3 allows at most three
        // checks, each five minutes after the one before.
        if (retryCount > 0) {
            // check again after five minutes
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    if (!BoosterUtils.isScreenOn(context)) {
                        callback.status = 0;
                    } else {
                        // The result arrives through the callback, so every retry-or-post decision
                        // below happens inside it rather than in run().
                        TemperatureReader.load(context, new TemperatureReader.TemperatureCallback() {
                            @Override
                            public final void onTemperatureLoaded(TemperatureReader.TemperatureResult result) {
                                SharedPreferences sp = context.getSharedPreferences("BC", Context.MODE_PRIVATE);
                                long last1 = sp.getLong("last_time_of_showing_overheat_notification_1", 0);
                                long last2 = sp.getLong("last_time_of_showing_overheat_notification_2", 0);
                                // canShow is true while at least one slot does not hold a time
                                // from today; a slot never written reads 0, a time on another day
                                // than now.
                                boolean canShow = !BoosterUtils.isSameDay(System.currentTimeMillis(), last1)
                                        || !BoosterUtils.isSameDay(System.currentTimeMillis(), last2);
                                // A null reading retries. The int temperature is compared against
                                // 60, so 59 retries and 60 goes on to post.
                                if (result == null || result.temperature < 60.0F || !canShow) {
                                    showOverheat(context, callback, retryCount - 1);
                                    return;
                                }

                                // Picks 11 or 12 with equal chance; the type only selects which
                                // title and message pair the layout shows.
                                List<Integer> types = new ArrayList<Integer>();
                                types.add(11);
                                types.add(12);
                                int type = types.get(new Random().nextInt(types.size()));

                                // With a null callback, a post that returns false is not retried
                                // and the chain simply ends.
                                boolean success = postOverheatNotification(context, type, result.temperature);
                                if (callback != null) {
                                    if (success) {
                                        callback.show();
                                    } else {
                                        showOverheat(context, callback, retryCount - 1);
                                    }
                                }
                            }
                        });
                    }
                }
            }, 300000);
        } else {
            callback.status = 0;
        }
    }

    /**
     * Returns false only when the type is neither 11 nor 12, leaving no layout to show; otherwise
     * returns true, whether or not anything was posted.
     */
    private static boolean postOverheatNotification(Context context, int type, int temperature) {
        RemoteViews rv = null;
        switch (type) {
            case 11:
            case 12:
                rv = new RemoteViews(context.getPackageName(), R.layout.notify_layout_overheat);
                if (type == 11) {
                    rv.setTextViewText(R.id.title, context.getString(R.string.overheat_notification_title_1));
                    rv.setTextViewText(R.id.msg, context.getString(R.string.overheat_notification_msg_1));
                } else {
                    rv.setTextViewText(R.id.title, context.getString(R.string.overheat_notification_title_2));
                    rv.setTextViewText(R.id.msg, context.getString(R.string.overheat_notification_msg_2));
                }
                // Appends the Celsius degree sign to the integer reading, so 62 is displayed as
                // "62℃".
                rv.setTextViewText(R.id.temperature, String.valueOf(temperature) + "\u2103");
                rv.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_overheat_1);
                rv.setTextViewText(R.id.button, context.getString(R.string.cool));
                break;
        }

        if (rv == null) {
            return false;
        }

        // When sampling declines, this returns true without posting, logging or stamping a slot,
        // so showOverheat still calls callback.show() and both daily slots stay free.
        if (!SampleRateController.getInstance(context).shouldSample()) {
            return true;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_small_cooler);
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, HorseCC.class);
        intent.putExtra("target", "cooler");
        intent.putExtra("from_notification", notifyId + "_" + type);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later post for the same target updates
        // the extras of the existing PendingIntent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The priority field exists from API 16, so older devices keep the default priority.
        if (Build.VERSION.SDK_INT >= 16) {
            notification.priority = Notification.PRIORITY_MAX;
        }
        // The custom layout is set on the built notification directly, replacing the builder's
        // default content view.
        notification.contentView = rv;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, notification);
        EventLogger.logNotificationShow(context, "cooler_notice", notifyId + "_" + type);

        // two time slots allow up to two overheat notifications per day
        SharedPreferences sp = context.getSharedPreferences("BC", Context.MODE_PRIVATE);
        long last1 = sp.getLong("last_time_of_showing_overheat_notification_1", 0);
        long last2 = sp.getLong("last_time_of_showing_overheat_notification_2", 0);
        String slotKey = null;
        // Slot 1 is filled first: the first post of a day stamps slot 1 and the second stamps slot
        // 2. A third post the same day would stamp nothing, but showOverheat's check blocks it
        // beforehand.
        if (!BoosterUtils.isSameDay(System.currentTimeMillis(), last1)) {
            slotKey = "last_time_of_showing_overheat_notification_1";
        } else if (!BoosterUtils.isSameDay(System.currentTimeMillis(), last2)) {
            slotKey = "last_time_of_showing_overheat_notification_2";
        }
        if (slotKey != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(slotKey, System.currentTimeMillis());
            // commit() writes synchronously, so a check that starts right after sees the new
            // stamp.
            editor.commit();
        }
        EventLogger.reportSampleRate(context);
        return true;
    }
}
