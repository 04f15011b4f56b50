/*
 * Builds and posts the ongoing shortcut notification, id 1002, whose custom layout holds six
 * buttons: main, boost, clean, app manager, cooler and torch. Five of them open activities. The
 * torch button sends a broadcast to MnNR, which toggles the flash and calls back here to redraw
 * the icon. Each call replaces the earlier notification with the same id.
 */
package com.ralrobex.booster.security.battery.memory.ptoer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BearMg;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.animal.HorseCC;
import com.ralrobex.booster.security.battery.memory.animal.HorseJC;
import com.ralrobex.booster.security.battery.memory.animal.Lion;

public final class ShortcutNotification {
    public static void showShortcutNotification(Context context, boolean isTorchOn) {
        RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification_small).setContent(smallContentView);
        // Ongoing stops the user from swiping the notification away.
        mBuilder.setOngoing(true);
        // Notification priority exists only from API 16, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        Intent jumpMain = new Intent(context, Lion.class);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new intent's
        // extras, so a rebuilt notification carries current values.
        PendingIntent mainPi = PendingIntent.getActivity(context, 0, jumpMain, PendingIntent.FLAG_UPDATE_CURRENT);
        smallContentView.setOnClickPendingIntent(R.id.main_action, mainPi);

        Intent boostIntent = new Intent(context, HorseBt.class);
        // Boost, clean and cooler each carry a "target" name and "from_toggle" = "toggle"; the
        // main and app manager intents carry no extras.
        boostIntent.putExtra("target", "boost");
        boostIntent.putExtra("from_toggle", "toggle");
        PendingIntent boostPi = PendingIntent.getActivity(context, 1, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallContentView.setOnClickPendingIntent(R.id.boost_action, boostPi);

        Intent cleanIntent = new Intent(context, HorseJC.class);
        cleanIntent.putExtra("target", "clean");
        cleanIntent.putExtra("from_toggle", "toggle");
        PendingIntent cleanPi = PendingIntent.getActivity(context, 2, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallContentView.setOnClickPendingIntent(R.id.clean_action, cleanPi);

        Intent managerIntent = new Intent(context, BearMg.class);
        PendingIntent managerPi = PendingIntent.getActivity(context, 5, managerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallContentView.setOnClickPendingIntent(R.id.app_manager_action, managerPi);

        Intent coolerIntent = new Intent(context, HorseCC.class);
        coolerIntent.putExtra("target", "cooler");
        coolerIntent.putExtra("from_toggle", "toggle");
        PendingIntent coolerPi = PendingIntent.getActivity(context, 3, coolerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallContentView.setOnClickPendingIntent(R.id.cpu_cooler_action, coolerPi);

        // The action matches the one MnNR checks, and setClass makes the broadcast explicit to
        // that receiver. MnNR compares "pkg" with its own package and drops the tap on a mismatch.
        Intent torchIntent = new Intent("com.android.boost.clean.notification.shorcut.torch");
        torchIntent.setClass(context, MnNR.class);
        torchIntent.putExtra("pkg", context.getPackageName());
        PendingIntent torchPi = PendingIntent.getBroadcast(context, 4, torchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallContentView.setOnClickPendingIntent(R.id.torch_action, torchPi);
        // The icon reflects the state passed in, which MnNR chooses before the flash actually
        // changes.
        if (isTorchOn) {
            smallContentView.setImageViewResource(R.id.torch_action_icon, R.drawable.ic_notify_shortcut_torch_on);
        } else {
            smallContentView.setImageViewResource(R.id.torch_action_icon, R.drawable.ic_notify_shortcut_torch_off);
        }
        NotificationManager mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the fixed id replaces the shown notification instead of adding another.
        mNm.notify(1002, mBuilder.build());
    }
}
