/*
 * Calls SiSS.onHandleIntent directly and checks what a sync leaves behind: a row for this app in
 * AppsProvider and the "online" and "reach" log lines. setUp clears the StatsTracker reach time
 * and the AppListManager singleton, so each test starts as a new process would. The tests expect
 * the two reports at most once in ten minutes, and turn back both stored times to make them due
 * again.
 */
package com.ralrobex.booster.security.battery.memory.ptoes;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.ralrobex.booster.security.battery.memory.model.AppListManager;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SiSSTest {
    private Application app;
    private SiSS service;

    @Before
    public void setUp() throws Exception {
        // StatsTracker and AppListManager keep static state that outlives a test, so it is reset
        // here before the service is built.
        app = RuntimeEnvironment.getApplication();
        // A fresh process: no reach reported yet, and the app list manager bound to this application.
        StatsTracker.lastReachTime = 0;
        Field instance = AppListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the singleton through reflection so the next getInstance binds to this test's
        // application.
        instance.set(null, null);
        service = Robolectric.buildService(SiSS.class).create().get();
    }

    /**
     * Counts the log lines under the tag whose message contains the text; it counts repeats, not
     * just whether one exists.
     */
    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    private int appRows() {
        try (Cursor cursor = app.getContentResolver().query(AppsProvider.CONTENT_URI, null,
                "PACKAGE_NAME=?", new String[] {app.getPackageName()}, null)) {
            // A null cursor counts as no rows.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /**
     * Runs one sync on the test thread, then polls every 50 ms for up to 30 s until the app's row
     * shows up, and fails if it never does.
     */
    private void syncOnce() throws Exception {
        service.onHandleIntent(new Intent(app, SiSS.class));
        long end = System.nanoTime() + 30_000_000_000L;
        while (appRows() == 0 && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        // Exactly one row per package: a sync must not add duplicates.
        assertEquals(1, appRows());
    }

    @Test
    public void syncFillsAppListAndReportsOnlineAndReachAtMostEveryTenMinutes() throws Exception {
        syncOnce();
        assertEquals(1, count("FwEventTracker", "online"));
        assertEquals(1, count("StatsAgent", "event reach/"));

        // A second sync right away leaves both counts at 1, since ten minutes have not passed.
        service.onHandleIntent(new Intent(app, SiSS.class));
        assertEquals(1, count("FwEventTracker", "online"));
        assertEquals(1, count("StatsAgent", "event reach/"));

        // Eleven minutes later: the online and reach reports are due again.
        long earlier = System.currentTimeMillis() - 11 * 60000L;
        // The online time is kept in the "BC" preferences and the reach time in StatsTracker, so
        // both are moved back to make both reports due.
        app.getSharedPreferences("BC", 0).edit().putLong("ONLINE_LOG_LAST_TIME", earlier).commit();
        StatsTracker.lastReachTime = earlier;
        service.onHandleIntent(new Intent(app, SiSS.class));
        assertEquals(2, count("FwEventTracker", "online"));
        assertEquals(2, count("StatsAgent", "event reach/"));
    }

    @Test
    public void firstSyncStoresTheDefaultNotificationWhiteList() throws Exception {
        // The white list is stored as a JSON array holding this app's package before the first
        // sync runs.
        app.getSharedPreferences("BC", 0).edit()
                .putString("KEY_NOTIFICATION_WHITE_LIST", "[\"" + app.getPackageName() + "\"]").commit();
        syncOnce();
        try (Cursor cursor = app.getContentResolver().query(AppsProvider.CONTENT_URI,
                new String[] {"APP_IS_INTERCEPT_NOTIFICATION"}, "PACKAGE_NAME=?", new String[] {app.getPackageName()}, null)) {
            cursor.moveToFirst();
            // The sync copies white-list membership into the row, as a 1 in that column.
            assertEquals(1, cursor.getInt(0));
        }
    }
}
