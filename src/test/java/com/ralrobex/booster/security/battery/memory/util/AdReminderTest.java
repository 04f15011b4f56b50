/*
 * Reads the SDK listeners BoosterApplication stores in ListenerRegistry's private static fields
 * and calls them the way the SDK would. Ad is a notice ad whose show() only counts calls, so a
 * test can tell whether a listener showed an ad; status going back to 0 shows an ad was handed
 * back unshown. Some tests change the default time zone, the first-launch time or the network
 * state to check a listener's time and connectivity rules, and tearDown puts the zone back. Async
 * stats checks poll the log for up to 30 s.
 */
package com.ralrobex.booster.security.battery.memory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;

import com.fw.basemodules.ad.model.type.DelayedAd;
import com.fw.basemodules.ad.model.type.notice.AppsLockerNoticeAd;
import com.fw.basemodules.listener.ActionListener;
import com.fw.basemodules.listener.AppsLockerListener;
import com.fw.basemodules.listener.DelayedAdListener;
import com.fw.basemodules.listener.FeatureGuideListener;
import com.fw.basemodules.listener.ListenerRegistry;
import com.fw.basemodules.listener.LockScreenGuideListener;
import com.fw.basemodules.listener.OfferListener;
import com.fw.basemodules.listener.TrackEventListener;
import com.fw.basemodules.offer.model.OfferInfo;
import com.ralrobex.booster.security.battery.memory.BoosterApplication;
import com.ralrobex.booster.security.battery.memory.animal.BearSMg;
import com.ralrobex.booster.security.battery.memory.animal.FoxLCN;
import com.ralrobex.booster.security.battery.memory.animal.SheepSet;
import com.ralrobex.booster.security.battery.memory.ptoer.MnNBR;
import com.ralrobex.booster.security.battery.memory.ptoes.SiSS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

/** The SDK's listeners as BoosterApplication hands them to ListenerRegistry, called as the SDK would. */
@RunWith(RobolectricTestRunner.class)
public class AdReminderTest {
    /**
     * One day in milliseconds, used to set the first-launch time back by whole days.
     */
    private static final long DAY = 86400000L;
    /**
     * Saved when the test is built, so tearDown can undo whatever localHour changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private ShadowNotificationManager notifications;

    /**
     * Interval 0 and a config value of 0, so no interval or config setting can hold the ad back.
     */
    static class Ad extends AppsLockerNoticeAd {
        int shown;
        public boolean show() { shown++; return true; }
        public long getInterval() { return 0; }
        public int getConfigInt(String key) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        // TimeZone.setDefault changes the whole JVM, so later tests would see the changed hour
        // without this.
        TimeZone.setDefault(zone);
    }

    @SuppressWarnings("unchecked")
    private static <T> T registered(String name) throws Exception {
        Field field = ListenerRegistry.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    @Test
    public void appStartRegistersEachListenerAndStartsTheSync() throws Exception {
        // Robolectric builds the application named in the manifest, whose start-up registers the
        // listeners.
        assertTrue(app instanceof BoosterApplication);
        String[] fields = {"actionListener", "lockScreenGuideListener", "offerListener", "trackEventListener",
                "notificationAdListener", "adStatusListener", "appsLockerListener", "featureGuideListener", "delayedAdListener"};
        String[] names = {"SettingsActionListener", "LockScreenGuideNotifier", "OfferLoadStarter", "TrackEventForwarder",
                "NoticeAdNotifier", "NoOpAdStatusListener", "AppsLockerReminder", "FeatureGuideLogger", "DelayedAdScheduler"};
        // The field and class-name arrays pair up by index, so both must change together.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(names[i], registered(fields[i]).getClass().getSimpleName());
        }
        // The first service started at app start must be SiSS.
        assertEquals(SiSS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsActionOpensSettings() throws Exception {
        ActionListener listener = registered("actionListener");
        listener.onAction();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SheepSet.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void trackEventsOffersAndGuidesReachTheStats() throws Exception {
        TrackEventListener track = registered("trackEventListener");
        // Passes one event and one deferred event, which both end up as "event cat/…/…" lines
        // under StatsAgent.
        track.onEvent("cat", "now", "a");
        track.onDeferredEvent("cat", "later", "b");
        OfferListener offers = registered("offerListener");
        offers.onOfferLoaded(new OfferInfo());
        FeatureGuideListener guides = registered("featureGuideListener");
        guides.onGuideFinished("eggs");
        long end = System.nanoTime() + 30_000_000_000L;
        // The offer log arrives asynchronously, so the loop polls every 20 ms for up to 30 s
        // before the other checks.
        while (!logged("StatsAgent", "offer/loaded/OfferInfo") && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        assertTrue(logged("StatsAgent", "event cat/now/a"));
        assertTrue(logged("StatsAgent", "event cat/later/b"));
        assertTrue(logged("StatsAgent", "offer/loaded/OfferInfo"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_tutorial_completion"));
    }

    /**
     * True as soon as one log line under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void lockScreenGuidePostsNoticeAndFloatWindowOnlyWhileOnline() throws Exception {
        LockScreenGuideListener listener = registered("lockScreenGuideListener");
        Ad online = new Ad();
        // With the default network shadow online, the ad is shown once and a float window is
        // added.
        listener.onAdReady(online);
        assertEquals(1, online.shown);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        assertEquals(1, windows.getViews().size());
        // After five seconds of looper time the float window has been removed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, windows.getViews().size());

        // The notice with id 116 opens nothing directly; its tap goes to the MnNBR receiver first.
        Intent tap = shadowOf(notifications.getNotification(116).contentIntent).getSavedIntent();
        assertEquals(MnNBR.class.getName(), tap.getComponent().getClassName());
        notifications.getNotification(116).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending that pending intent and idling lets MnNBR run, and it opens FoxLCN.
        assertEquals(FoxLCN.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A null active network means offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Ad offline = new Ad();
        offline.status = 1;
        listener.onAdReady(offline);
        // Offline, the listener sets status back from 1 to 0 and shows nothing.
        assertEquals(0, offline.status);
        assertEquals(0, offline.shown);
        assertEquals(0, windows.getViews().size());
    }

    /** Puts the wall clock (which Calendar reads) at the given local hour by choosing the zone. */
    private static void localHour(int hour) {
        // Example: at 03:00 UTC, asking for 21 gives 21 - 3 = 18, which is above 14, so 18 - 24 =
        // -6 and the zone becomes GMT-6, where the clock reads 21:00 of the day before.
        int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
        int offset = hour - utcHour;
        // Offsets are kept within -12 to +14 hours, the range of real zones, so the "GMT%+d" id
        // names a zone that exists.
        if (offset < -12) offset += 24;
        if (offset > 14) offset -= 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    private void firstLaunch(long daysAgo) {
        // Removing the last-shown time makes each firstLaunch call a day on which no notice has
        // been shown yet.
        app.getSharedPreferences("BC", 0).edit().putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis() - daysAgo * DAY)
                .remove("last_time_of_showing_apps_locker_notification").commit();
    }

    @Test
    public void appsLockerNoticeComesAfterEightPmOnDayOneOrFourOncePerDay() throws Exception {
        AppsLockerListener listener = registered("appsLockerListener");
        // Day one but before eight in the evening: no notice 115.
        localHour(18);
        firstLaunch(1);
        listener.onAdReady(new Ad());
        assertNull(notifications.getNotification(115));

        localHour(21);
        // After eight but on day two: still no notice.
        firstLaunch(2);
        listener.onAdReady(new Ad());
        assertNull(notifications.getNotification(115));

        // Day four, and still at hour 21, so notice 115 is posted.
        firstLaunch(4);
        listener.onAdReady(new Ad());
        Notification notice = notifications.getNotification(115);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(BearSMg.class.getName(), open.getComponent().getClassName());
        // The tap opens BearSMg on page 2 with the apps_locker target and the notice id as a
        // string.
        assertEquals(2, open.getIntExtra("PAGE_TARGET", 0));
        assertEquals("apps_locker", open.getStringExtra("target"));
        assertEquals("115", open.getStringExtra("from_notification"));
        Intent dismissed = shadowOf(notice.deleteIntent).getSavedIntent();
        assertEquals(MnNBR.class.getName(), dismissed.getComponent().getClassName());
        // Dismissing goes through MnNBR with the notice id as an int extra.
        assertEquals(115, dismissed.getIntExtra("notification_id", 0));

        // The notice is cleared, but the last-shown time written when it was posted stays, so the
        // same day gives no second notice.
        app.getSystemService(NotificationManager.class).cancelAll();
        listener.onAdReady(new Ad());
        assertNull(notifications.getNotification(115));
    }

    @Test
    public void delayedAdIsGivenBackUnshownWhileAdsCannotFill() throws Exception {
        DelayedAdListener listener = registered("delayedAdListener");
        DelayedAd ad = new DelayedAd() {
            public boolean show() { status = 2; return true; }
            public long getInterval() { return 0; }
            // A config value of 1, unlike Ad's 0, with a one-second show delay.
            public int getConfigInt(String key) { return 1; }
            public Object getCondition() { return null; }
            public long getShowDelay() { return 1000; }
        };
        ad.context = app;
        // Status 1 before the call; show() would set 2, so 0 after a minute means the ad was
        // handed back without being shown.
        ad.status = 1;
        listener.onAdReady(ad);
        // A minute of looper time is far past the one-second show delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, ad.status);
    }
}
