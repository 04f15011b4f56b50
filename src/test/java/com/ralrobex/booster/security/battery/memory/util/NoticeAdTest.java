/*
 * Calls the SDK's notification-ad listener, read from ListenerRegistry, with memory and process
 * notice ads and checks which notifications it posts and where their taps lead. The battery,
 * storage, memory, CPU temperature file and preference timestamps are set to choose which reminder
 * is due. setUp turns on both PrefUtils flags and makes AsyncTask work run inline, so a notice is
 * already posted when onAdReady returns. Timed follow-ups are reached by moving the main looper's
 * clock forward.
 */
package com.ralrobex.booster.security.battery.memory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fw.basemodules.ad.model.type.notice.MemoryNoticeAd;
import com.fw.basemodules.ad.model.type.notice.ProcessNoticeAd;
import com.fw.basemodules.listener.ListenerRegistry;
import com.fw.basemodules.listener.NotificationAdListener;
import com.fw.basemodules.utils.PrefUtils;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.animal.HorseCC;
import com.ralrobex.booster.security.battery.memory.animal.HorseJC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

/** The memory and process notices the SDK hands to AdReminder.NoticeAdNotifier, as BoosterApplication registers it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAdTest {
    /**
     * One hour in milliseconds; both test ads use it as their interval.
     */
    private static final long HOUR = 3600000L;
    private Application app;
    private ShadowNotificationManager notifications;
    private NotificationAdListener listener;

    /**
     * show() only counts calls, and the one-hour interval is what the recent-clean check in the
     * memory test measures against.
     */
    static class MemoryAd extends MemoryNoticeAd {
        int shown;
        public boolean show() { shown++; return true; }
        public long getInterval() { return HOUR; }
        public int getConfigInt(String key) { return 0; }
    }

    static class ProcessAd extends ProcessNoticeAd {
        int shown;
        public boolean show() { shown++; return true; }
        public long getInterval() { return HOUR; }
        public int getConfigInt(String key) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Both flags are set true before any ad is handed in.
        PrefUtils.getInstance(app).putBoolean("MEM_MESSAGE_ST", true);
        PrefUtils.getInstance(app).putBoolean("PRO_MESSAGE_ST", true);
        // Runs AsyncTask work on the calling thread, so checks right after onAdReady already see
        // its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Field field = ListenerRegistry.class.getDeclaredField("notificationAdListener");
        field.setAccessible(true);
        listener = (NotificationAdListener) field.get(null);
    }

    private void battery(int level, int plugged) {
        // A sticky broadcast, so the listener reads it when it registers for battery changes;
        // scale 100 makes the level a percentage, and plugged 0 means not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void memoryNoticePostsJunkStorageAndBatteryRemindersWhenDue() throws Exception {
        battery(80, 0);
        // Marks the battery reminder as shown just now, so it cannot be picked first.
        app.getSharedPreferences("BC", 0).edit().putLong("last_time_of_showing_battery_notification",
                System.currentTimeMillis()).commit();
        MemoryAd ad = new MemoryAd();
        listener.onAdReady(ad);
        Notification first = notifications.getNotification(119);
        Intent junk = tap(first);
        assertEquals(HorseJC.class.getName(), junk.getComponent().getClassName());
        assertEquals("clean", junk.getStringExtra("target"));
        // The from_notification value must be one of the listed codes; which one is not fixed.
        assertTrue("11 12 21 22".contains(junk.getStringExtra("from_notification")));
        assertEquals(1, ad.shown);

        // While today's 119 has not been dismissed, no other memory reminder is posted.
        MemoryAd blocked = new MemoryAd();
        blocked.status = 1;
        listener.onAdReady(blocked);
        // The second ad is given back unshown (status 1 back to 0), and notification 119 stays the
        // same object.
        assertEquals(0, blocked.status);
        assertEquals(first, notifications.getNotification(119));

        // Swiping it away reaches MnNBR through the delete intent; then the full storage is reported.
        first.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // 100 blocks with 10 free and 10 available gives 90 % used storage, so the storage
        // reminder is chosen.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        listener.onAdReady(new MemoryAd());
        Notification second = notifications.getNotification(119);
        Intent storage = tap(second);
        assertEquals(HorseJC.class.getName(), storage.getComponent().getClassName());
        assertTrue("51 52".contains(storage.getStringExtra("from_notification")));

        // Junk and storage done today, not charging: the battery reminder opens the boost.
        second.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the battery timestamp makes the battery reminder due, and with level 80 and not
        // charging it opens the boost.
        app.getSharedPreferences("BC", 0).edit().remove("last_time_of_showing_battery_notification").commit();
        listener.onAdReady(new MemoryAd());
        Intent drain = tap(notifications.getNotification(119));
        assertEquals(HorseBt.class.getName(), drain.getComponent().getClassName());
        assertTrue("41 42".contains(drain.getStringExtra("from_notification")));

        // A clean within the ad's interval holds every memory reminder back.
        app.getSharedPreferences("BC", 0).edit().putLong("clean_complete_last_time", System.currentTimeMillis()).commit();
        MemoryAd early = new MemoryAd();
        early.status = 1;
        listener.onAdReady(early);
        assertEquals(0, early.status);
    }

    @Test
    public void processNoticePostsBatteryNowBoostAfterTwoAndOverheatAfterFiveMinutes() throws Exception {
        // 15 % and not charging makes the battery notice due right away.
        battery(15, 0);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 0;
        // No available memory makes the boost notice due.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        File sensor = new File(app.getFilesDir(), "cpu_temp");
        try (FileWriter writer = new FileWriter(sensor)) {
            // A reading of 70 in the file the preference points at is what the overheat notice
            // reads.
            writer.write("70");
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cpu_temp_file_path", sensor.getPath()).commit();
        ProcessAd ad = new ProcessAd();
        listener.onAdReady(ad);

        Intent battery = tap(notifications.getNotification(121));
        assertEquals(HorseBt.class.getName(), battery.getComponent().getClassName());
        assertEquals("121", battery.getStringExtra("from_notification"));
        // The battery notice opens HorseBt with ignore_time set to true.
        assertTrue(battery.getBooleanExtra("ignore_time", false));
        // The boost notice is not posted at once; it comes only after two minutes.
        assertNull(notifications.getNotification(220));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent boost = tap(notifications.getNotification(220));
        assertEquals(HorseBt.class.getName(), boost.getComponent().getClassName());
        assertEquals("220", boost.getStringExtra("from_notification"));
        assertEquals(1, ad.shown);

        // Three more minutes make five in all, and the idle after it runs what that time made due,
        // so the cooler notice 210 is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        shadowOf(Looper.getMainLooper()).idle();
        Intent cool = tap(notifications.getNotification(210));
        assertEquals(HorseCC.class.getName(), cool.getComponent().getClassName());
        assertEquals("cooler", cool.getStringExtra("target"));
        assertTrue("210_11 210_12".contains(cool.getStringExtra("from_notification")));
        // show() has run twice by the time 210 is posted.
        assertEquals(2, ad.shown);
    }

    @Test
    public void processNoticeHoldsBackAfterRecentBoostAndCoolOrWithBatteryFine() {
        battery(80, 0);
        // Boost and cooler both done just now, and the battery at 80 %, so nothing is due.
        app.getSharedPreferences("BC", 0).edit().putLong("last_shortcut_boost_clean_time", System.currentTimeMillis())
                .putLong("last_cpu_cooler_time", System.currentTimeMillis()).commit();
        ProcessAd ad = new ProcessAd();
        ad.status = 1;
        listener.onAdReady(ad);
        // Ten minutes of looper time is past both timed follow-ups, and still nothing is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, ad.status);
        assertEquals(0, ad.shown);
        assertEquals(0, notifications.size());
    }

    @Test
    public void sampleRateStepsDownAfterDaysWithoutUse() throws Exception {
        // The controller is a singleton; clearing it makes getInstance read the "NTS" values
        // written below.
        Field instance = SampleRateController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.getSharedPreferences("NTS", 0).edit().putFloat("nsru", 100f).putInt("nctu", 0)
                .putLong("lurtu", System.currentTimeMillis() - 72 * HOUR).commit();
        SampleRateController.getInstance(app).shouldSample();
        instance.set(null, null); // the other notices sample at the first rate, 100
        // One call after three days halves the stored rate from 100 to 50.
        assertEquals(50f, app.getSharedPreferences("NTS", 0).getFloat("nsru", 0f), 0f);
    }
}
