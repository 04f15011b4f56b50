/*
 * Routes callbacks from the ad SDK's ListenerRegistry into the app. Each nested listener gets an
 * AdItem or an event and checks connectivity, stored preferences and elapsed times to decide
 * whether to show a local notification, a floating window or a delayed ad. A listener that
 * displays something calls ad.show(), and one that declines sets ad.status to 0. All listeners
 * read the Context held by the AdReminder that built them, and they get callbacks only after
 * registerListeners has passed them to ListenerRegistry. Boost notifications are retried on a
 * Handler: retryBoostNotification and BoostNotificationRetry call each other until a show succeeds
 * or the attempts run out.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BearSMg;
import com.ralrobex.booster.security.battery.memory.animal.SheepSet;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.notification.BoostNotification;
import com.ralrobex.booster.security.battery.memory.notification.CleanNotification;
import com.ralrobex.booster.security.battery.memory.notification.CoolerNotification;
import com.ralrobex.booster.security.battery.memory.notification.ExtendBatteryNotification;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.notification.SmartLockNotification;
import com.ralrobex.booster.security.battery.memory.notification.floatwindow.NotificationFloatWindow;
import com.ralrobex.booster.security.battery.memory.offer.OfferLoadThread;
import com.fw.basemodules.ad.model.AdItem;
import com.fw.basemodules.ad.model.AdRules;
import com.fw.basemodules.ad.model.type.DelayedAd;
import com.fw.basemodules.ad.model.type.StandardAd;
import com.fw.basemodules.ad.model.type.notice.AppsLockerNoticeAd;
import com.fw.basemodules.ad.model.type.notice.MemoryNoticeAd;
import com.fw.basemodules.ad.model.type.notice.ProcessNoticeAd;
import com.fw.basemodules.ad.mopub.base.common.util.DeviceUtils;
import com.fw.basemodules.ad.scheduler.AdRequestCounter;
import com.fw.basemodules.ad.scheduler.AdScheduler;
import com.fw.basemodules.ad.scheduler.AdShowTask;
import com.fw.basemodules.listener.ActionListener;
import com.fw.basemodules.listener.AdStatusListener;
import com.fw.basemodules.listener.AppsLockerListener;
import com.fw.basemodules.listener.DelayedAdListener;
import com.fw.basemodules.listener.FeatureGuideListener;
import com.fw.basemodules.listener.ListenerRegistry;
import com.fw.basemodules.listener.LockScreenGuideListener;
import com.fw.basemodules.listener.NotificationAdListener;
import com.fw.basemodules.listener.OfferListener;
import com.fw.basemodules.listener.TrackEventListener;
import com.fw.basemodules.offer.model.OfferInfo;
import com.fw.basemodules.utils.CommonUtils;
import com.fw.basemodules.utils.ConnectivityUtils;
import com.fw.basemodules.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Owns the Context shared by every nested listener; each listener keeps a reference to this object
 * rather than to the Context, so it reads reminder.context at callback time.
 */
public final class AdReminder {
    /**
     * Public and non-final, so replacing it later changes the Context every registered listener
     * uses from then on.
     */
    public Context context;

    public AdReminder(Context context) {
        this.context = context;
    }

    // Hands each notice listener to the SDK, which calls them when their ads are due.
    public void registerListeners() {
        ListenerRegistry.setActionListener(new SettingsActionListener(this));
        ListenerRegistry.setLockScreenGuideListener(new LockScreenGuideNotifier(this));
        ListenerRegistry.setOfferListener(new OfferLoadStarter(this));
        ListenerRegistry.setTrackEventListener(new TrackEventForwarder(this));
        ListenerRegistry.setNotificationAdListener(new NoticeAdNotifier(this));
        // This listener overrides no methods, so it receives status callbacks and does nothing
        // with them.
        ListenerRegistry.setAdStatusListener(new NoOpAdStatusListener(this));
        ListenerRegistry.setAppsLockerListener(new AppsLockerReminder(this));
        ListenerRegistry.setFeatureGuideListener(new FeatureGuideLogger(this));
        ListenerRegistry.setDelayedAdListener(new DelayedAdScheduler(this));
    }

    // Tries the boost notification again after two minutes while attempts remain.
    void retryBoostNotification(Context context, AdItem ad, int attempts) {
        if (attempts > 0) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. Trace with attempts 3: tries run after 2, 4 and 6 minutes, and the
            // count drops by one after each failure.
            new Handler().postDelayed(new BoostNotificationRetry(this, context, ad, attempts), 120000L);
        } else {
            // With no attempts left the ad is marked not shown, in the same way as every other
            // declining path here.
            ad.status = 0;
        }
    }

    /**
     * Opens SheepSet when the SDK reports its action.
     */
    public static final class SettingsActionListener implements ActionListener {
        final AdReminder reminder;

        public SettingsActionListener(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onAction() {
            Intent i = new Intent(reminder.context, SheepSet.class);
            // NEW_TASK is required to start an activity from a Context that may not be an
            // Activity, such as an application or service context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reminder.context.startActivity(i);
        }
    }

    /**
     * One delayed boost attempt, holding the remaining count so the next attempt can be scheduled
     * with one fewer.
     */
    static final class BoostNotificationRetry implements Runnable {
        final AdReminder reminder;
        final Context context;
        final AdItem ad;
        final int attempts;

        BoostNotificationRetry(AdReminder reminder, Context context, AdItem ad, int attempts) {
            this.reminder = reminder;
            this.context = context;
            this.ad = ad;
            this.attempts = attempts;
        }

        @Override
        public final void run() {
            // A successful show hands the ad to ad.show(); a failure goes back to
            // retryBoostNotification with attempts minus one, which ends the chain once the count
            // reaches zero.
            if (BoostNotification.show(context)) {
                ad.show();
            } else {
                reminder.retryBoostNotification(context, ad, attempts - 1);
            }
        }
    }

    /**
     * Shows the smart-lock notification and a floating window for a lock-screen guide ad.
     */
    public static final class LockScreenGuideNotifier implements LockScreenGuideListener {
        final AdReminder reminder;

        public LockScreenGuideNotifier(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onAdReady(AdItem ad) {
            // This only runs while online. Without a connection the ad is dropped instead.
            if (ConnectivityUtils.isConnected(reminder.context)) {
                SmartLockNotification.show(reminder.context);
                // A new window object is built on each call, so isShowing guards only this
                // instance against a second addView.
                NotificationFloatWindow floatWindow = new NotificationFloatWindow(reminder.context);
                try {
                    if( !floatWindow.isShowing ) {
                        final Context context = floatWindow.context;
                        // addView can throw, for example when the app may not draw over other
                        // apps. Any exception here is swallowed, and ad.show() below still runs.
                        floatWindow.windowManager.addView(floatWindow.contentView, floatWindow.layoutParams);
                        floatWindow.isShowing = true;

                        StatsTracker.getInstance(context).track("lockscreen_guide", "notification", "show");
                        // Removing any pending message 0 before posting keeps a single timer on
                        // this handler; the delay is 5000 ms when type is 3 and 10000 ms
                        // otherwise.
                        floatWindow.handler.removeMessages(0);
                        floatWindow.handler.sendEmptyMessageDelayed(0, floatWindow.type == 3
                                        ? 5000 : 10000);
                        EventLogger.logNotificationShow(context, "floating_notice", "charge");
                    }
                } catch (Exception ignored) {
                }
                ad.show();
            } else {
                ad.status = 0;
            }
        }
    }

    /**
     * Starts a new OfferLoadThread for each offer callback, so loads for separate offers can run
     * at the same time.
     */
    public static final class OfferLoadStarter implements OfferListener {
        final AdReminder reminder;

        public OfferLoadStarter(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onOfferLoaded(OfferInfo result) {
            new OfferLoadThread(reminder.context, result).start();
        }
    }

    public static final class TrackEventForwarder implements TrackEventListener {
        final AdReminder reminder;

        public TrackEventForwarder(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onEvent(String category, String action, String label) {
            StatsTracker.getInstance(reminder.context).track(category, action, label);
        }

        @Override
        public final void onDeferredEvent(String category, String action, String label) {
            // Deferred events are tracked immediately, exactly as in onEvent.
            StatsTracker.getInstance(reminder.context).track(category, action, label);
        }
    }

    /**
     * Chooses between clean notifications, a boost retry, an overheat notice and a battery notice,
     * depending on whether the ad is a MemoryNoticeAd or a ProcessNoticeAd.
     */
    public static final class NoticeAdNotifier implements NotificationAdListener {
        final AdReminder reminder;

        public NoticeAdNotifier(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onAdReady(AdItem ad) {
            boolean isValid = true;
            // Offline: a non-null ad is declined before any preference is read.
            if (!DeviceUtils.isNetworkAvailable(this.reminder.context) && ad != null) {
                ad.status = 0;
                return;
            }

            Context context = reminder.context;
            // Both switches default to true when nothing has been stored, so the notices are on
            // until the user turns them off.
            boolean memisOn = PrefUtils.getInstance(context).getBoolean("MEM_MESSAGE_ST", true);
            boolean proisOn = PrefUtils.getInstance(context).getBoolean("PRO_MESSAGE_ST", true);

            if (ad instanceof MemoryNoticeAd && memisOn) {
                boolean intervalPassed;
                // Passes once at least ad.getInterval() ms have elapsed since the last clean. With
                // an interval of 3600000 and a clean two hours ago, it passes.
                intervalPassed = context == null || ad == null
                        || System.currentTimeMillis() - BoosterUtils.getCleanCompleteLastTime(context) >= ad.getInterval();
                if (!intervalPassed) {
                    ad.status = 0;
                } else {
                    // Notification 119 shown earlier today blocks every memory notice for the rest
                    // of the day.
                    if (NotificationHelper.wasShown(context, 119)
                            && BoosterUtils.isSameDay(
                                    NotificationHelper.getLastShownTime(context, 119),
                                    System.currentTimeMillis())) {
                        isValid = false;
                    } else {
                        // Candidate notification ids, added in pairs. add(0, x) prepends and
                        // add(x) appends, so the junk pair alone gives [21, 11, 12, 22].
                        List<Integer> list = new ArrayList<>();
                        long time = context.getSharedPreferences("BC", Context.MODE_PRIVATE)
                                .getLong("last_time_of_showing_junk_notification", 0);
                        // Junk ids are offered only if the junk notification has not been shown
                        // yet today; an unset time of 0 counts as a different day.
                        if (!BoosterUtils.isSameDay(System.currentTimeMillis(), time)) {
                            list.add(0, 11);
                            list.add(12);
                            list.add(0, 21);
                            list.add(22);
                        }
                        // shouldShow is reused below for the storage check, which is why it is
                        // reset to false before that.
                        boolean shouldShow = CleanNotification.isBatteryDue(context);
                        if (shouldShow) {
                            list.add(0, 41);
                            list.add(42);
                        }
                        shouldShow = false;
                        long [] stats = BoosterUtils.getExternalStorageStats();
                        // A zero first entry skips the ratio altogether, so no NaN or infinite
                        // value reaches the 0.85 check.
                        if( stats[0] != 0 ) {
                            // Ratio of the second entry to the first. For example 90 and 100 give
                            // 0.9, which meets the 0.85 threshold.
                            double usedPercent = (double)stats[1] / stats[0];
                            if( usedPercent >= 0.85 ) {
                                SharedPreferences sp = context.getSharedPreferences( "BC", Context.MODE_PRIVATE );
                                SharedPreferences.Editor e = sp.edit();
                                // The ratio is stored as a whole percent, truncated by the int
                                // cast. It is written before the once-a-day check, so it is
                                // refreshed even when no notification follows.
                                e.putInt( "scanned_used_storage_percent", (int)(usedPercent * 100) );
                                // commit() writes synchronously on the calling thread before the
                                // stored time is read.
                                e.commit();
                                long lastLowStorageTime = sp.getLong( "last_time_of_showing_low_storage_notification", 0 );
                                shouldShow = !BoosterUtils.isSameDay( System.currentTimeMillis(), lastLowStorageTime );
                            }
                        }
                        if( shouldShow ) {
                            list.add(0, 51);
                            list.add(52);
                        }

                        if (list.isEmpty()) {
                            isValid = false;
                        } else if (NotificationSwitch.getInstance(context).isEnabled()) {
                            if (list.size() == 1) {
                                isValid = CleanNotification.show(context, list.get(0));
                            } else {
                                // Picks one candidate uniformly at random. With the junk and
                                // battery pairs present, the list holds six ids and each has a
                                // one-in-six chance.
                                isValid = CleanNotification.show(context,
                                        list.get(new Random().nextInt(list.size())));
                            }
                        }
                    }

                    if (isValid) {
                        ad.show();
                    } else {
                        ad.status = 0;
                    }
                }

            } else if (ad instanceof ProcessNoticeAd && proisOn) {
                // -1 marks notification 119 as never shown, which makes the elapsed time below
                // very large.
                long lastTime = context.getSharedPreferences("BC", Context.MODE_PRIVATE).getLong(
                        "show_notification_time_" + 119, -1);

                long cur = System.currentTimeMillis();
                // True when fewer than 120 seconds have passed since notification 119. A gap of 90
                // s skips the boost step, and a gap of 200 s allows it.
                boolean showGuideNotification = 120 > (cur - lastTime) / 1000;
                boolean intervalPassed;
                if (!showGuideNotification) {
                    intervalPassed = context == null || ad == null
                            || System.currentTimeMillis()
                            - BoosterUtils.getLastShortcutBoostCleanTime(context) >= ad.getInterval();
                    if (intervalPassed) {
                        // Three delayed tries, two minutes apart, as traced in
                        // retryBoostNotification.
                        reminder.retryBoostNotification(context, ad, 3);
                    } else {
                        ad.status = 0;
                    }
                }
                // Runs whatever the boost step decided, so the cooler interval is checked on every
                // ProcessNoticeAd.
                intervalPassed = context == null || ad == null
                        || System.currentTimeMillis()
                        - BoosterUtils.getLastCpuCoolerTime(context) >= ad.getInterval();
                isValid = intervalPassed;
                if (!isValid) {
                    ad.status = 0;
                } else {

                    // The ad and the count 3 go to CoolerNotification, which decides how the ad is
                    // then handled.
                    CoolerNotification.showOverheat(context, ad, 3);
                }

                // Also runs on every ProcessNoticeAd; a failed battery notice sets status 0 even
                // when an earlier step has shown or scheduled something.
                if (!ExtendBatteryNotification.show(context)) {
                    ad.status = 0;
                }
            } else
                ad.status = 0;
        }
    }

    /**
     * Registered so the SDK has a status listener; it overrides nothing.
     */
    public static final class NoOpAdStatusListener implements AdStatusListener {
        final AdReminder reminder;

        public NoOpAdStatusListener(AdReminder reminder) {
            this.reminder = reminder;
        }
    }

    /**
     * Shows a notification at most once per day, on day one and day four after first launch and
     * only from 20:00, for users who have not finished setting up the apps locker.
     */
    public static final class AppsLockerReminder implements AppsLockerListener {
        final AdReminder reminder;

        public AppsLockerReminder(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onAdReady(final AdItem ad) {
            if (ad instanceof AppsLockerNoticeAd) {
                Context context = reminder.context;
                SharedPreferences sharedPreferences = context.getSharedPreferences("BC", Context.MODE_PRIVATE);
                // Setup counts as done only when the stored flag is set and usage access is
                // granted; losing either makes the user eligible again.
                boolean isAppLockerAlreadySetup = sharedPreferences.getBoolean("apps_locker_initialized", false)
                        && UsageAccessHelper.hasUsageAccess(context);

                boolean isValid;
                if (!isAppLockerAlreadySetup) {
                    long firstLauncherTime = sharedPreferences.getLong("SP_FIRST_LAUNCHER_TIME", 0);
                    // Valid only on the calendar day falling one or four days after first launch.
                    // A first launch on Monday at 10:00 qualifies Tuesday and Friday. A missing
                    // time of 0 points both days back near the epoch.
                    isValid = BoosterUtils.isSameDay(
                            firstLauncherTime + TimeUnit.DAYS.toMillis(1), System.currentTimeMillis())
                            || BoosterUtils.isSameDay(firstLauncherTime + 4 * TimeUnit.DAYS.toMillis(1),
                                    System.currentTimeMillis());
                } else {
                    isValid = false;
                }
                if (isValid) {
                    long lastTimeShowNotification = sharedPreferences.getLong(
                            "last_time_of_showing_apps_locker_notification", 0L);
                    // Limits the notification to one per calendar day using the time written after
                    // notify.
                    if (BoosterUtils.isSameDay(lastTimeShowNotification, System.currentTimeMillis())) {
                        isValid = false;
                    }
                }
                if (isValid) {
                    Calendar c = Calendar.getInstance();
                    // Hours 0 to 19 are rejected, so only 20:00 to 23:59 local time passes.
                    if (c.get(Calendar.HOUR_OF_DAY) < 20) {
                        isValid = false;
                    }
                }
                if (isValid) {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                            R.layout.notify_layout_apps_locker);
                    remoteViews.setTextViewText(R.id.title,
                            context.getString(R.string.apps_locker_notification_title_1));
                    remoteViews.setImageViewResource(R.id.icon_big,
                            R.drawable.ic_notify_apps_locker);
                    remoteViews.setTextViewText(R.id.button, context.getString(R.string.lock));
                    HashSet<String> packages = AppManagerUtils.getRecommendedPackages(context);
                    // Fewer than four recommended packages, or a platform older than
                    // ICE_CREAM_SANDWICH_MR1, removes the icon row altogether.
                    if (packages.size() < 4 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        remoteViews.removeAllViews(R.id.app_icons);
                    } else {
                        Iterator<String> it = packages.iterator();
                        // i is the next free icon slot, from 1 to 4. It advances only when an icon
                        // is found, so a package without an icon takes no slot, and the loop ends
                        // once four slots are filled.
                        int i = 1;
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            if (i >= 5)
                                break;
                            Drawable d = BoosterUtils.getAppIcon(context,
                                    it.next());
                            if (d != null) {
                                Bitmap b = BoosterUtils.drawableToBitmap(d);
                                switch (i) {
                                case 1:
                                    remoteViews.setImageViewBitmap(R.id.app_icon_1, b);
                                    break;
                                case 2:
                                    remoteViews.setImageViewBitmap(R.id.app_icon_2, b);
                                    break;
                                case 3:
                                    remoteViews.setImageViewBitmap(R.id.app_icon_3, b);
                                    break;
                                case 4:
                                    remoteViews.setImageViewBitmap(R.id.app_icon_4, b);
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.drawable.ic_notification_small);
                    builder.setAutoCancel(true);
                    Intent intent = new Intent(context, BearSMg.class);
                    intent.putExtra("PAGE_TARGET", 2);
                    intent.putExtra("target", "apps_locker");
                    intent.putExtra("from_notification", "115");
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
                    // replaces its extras with these.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setDeleteIntent(NotificationHelper.getDeleteIntent(context, 115));
                    Notification notification = builder.build();
                    // Adds FLAG_SHOW_LIGHTS to whatever flags the builder set, without clearing
                    // them.
                    notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
                    // bigContentView exists from JELLY_BEAN on, and older platforms get the layout
                    // as the normal content view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification.bigContentView = remoteViews;
                    } else {
                        notification.contentView = remoteViews;
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 115 matches the delete intent and the extra, and a later notify with this
                    // id replaces the shown notification.
                    notificationManager.notify(115, notification);
                    EventLogger.logNotificationShow(context, "app_locker_notice",
                            "115");
                    // Records the show time that the once-a-day check reads. commit() writes it
                    // synchronously.
                    context.getSharedPreferences("BC", Context.MODE_PRIVATE).edit()
                            .putLong("last_time_of_showing_apps_locker_notification",
                                    System.currentTimeMillis())
                            .commit();
                }
            }
        }
    }

    public static final class FeatureGuideLogger implements FeatureGuideListener {
        final AdReminder reminder;

        public FeatureGuideLogger(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onGuideFinished(String feature) {
            // lock_screen is accepted with no action. Only eggs logs the completion event, and a null
            // feature throws.
            if (feature.equals("lock_screen")) {
            } else if(feature.equals("eggs")){
                AnalyticsLogger.logEvent(reminder.context, "fb_mobile_tutorial_completion");
            }
        }
    }

    /**
     * Turns a DelayedAd into an AdScheduler and posts its show task once rate limits and rules
     * allow.
     */
    public static final class DelayedAdScheduler implements DelayedAdListener {
        final AdReminder reminder;

        public DelayedAdScheduler(AdReminder reminder) {
            this.reminder = reminder;
        }

        @Override
        public final void onAdReady(AdItem ad) {
            if (ad instanceof DelayedAd) {
                AdScheduler scheduler = new AdScheduler(ad.context, (StandardAd) ad);
                // A scheduler without an ad does nothing, and the ad's status is left unchanged.
                if (scheduler.ad != null) {
                    if (CommonUtils.shouldSkipAd(scheduler.ad.context)) {
                        scheduler.ad.status = 0;
                    } else {
                        Context context = scheduler.context;
                        long lastRequestDate = PrefUtils.getInstance(context).getLong("ad_request_date", 0L);
                        if (!CommonUtils.isSameDay(lastRequestDate, System.currentTimeMillis())) {
                            // The request counter restarts on each new calendar day, measured from
                            // the last stored request date.
                            AdRequestCounter.reset(context);
                        }
                        long elapsed = System.currentTimeMillis() - lastRequestDate;
                        // Allowed after more than 30 minutes, or after at least 5 minutes when
                        // fewer than 3 requests have been counted. At 10 minutes with 2 requests
                        // it passes; with 3 it fails; at 31 minutes it passes in either case.
                        boolean canRequest = elapsed > 1800000L
                                || elapsed >= 300000L && PrefUtils.getInstance(context).getInt("ad_request_num") < 3;
                        if (!canRequest) {
                            scheduler.ad.status = 0;
                        } else if (!AdRules.canShow(scheduler.ad.context)
                                && !CommonUtils.matchesCondition(scheduler.context, ((DelayedAd) scheduler.ad).getCondition())) {
                            scheduler.ad.status = 0;
                        } else {
                            // A config value "nhkp" of 1 shortens the delay to 2 seconds; any
                            // other value uses the ad's own show delay. The Handler binds to the
                            // calling thread's Looper.
                            scheduler.quickShow = scheduler.ad.getConfigInt("nhkp") == 1;
                            new Handler().postDelayed(new AdShowTask(scheduler),
                                    scheduler.quickShow ? 2000L : ((DelayedAd) scheduler.ad).getShowDelay());
                        }
                    }
                }
            }
        }
    }
}
