/*
 * Robolectric tests for the main screen Lion and its home fragment. setUp fakes three inputs: free
 * memory as a quarter of the total, storage with 60 of 100 blocks used, and one user app running a
 * service. start builds the activity and idles long enough for the score and ring animations.
 * opens clicks a view and pops the started Intent. boosted waits out a boost and checks the kill
 * and the result page. The tests cover the shown values, every entry, menu and drawer target, taps
 * on the rings, the back-key sequence, and the boost deep link on launch and on re-delivery.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.addApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.BoostFinishActivity;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationMonitorService;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;

import haibison.android.lockpattern.util.AlpSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The main screen: Lion with its drawer, hosting the home fragment Apple. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HorseJCTest.ProcessMemoryShadow.class) // 2048 KB a process
public class LionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void setUp() {
        // AsyncTask background work runs inline; results still need the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A quarter of the RAM free, 60 of 100 storage blocks used, one user app running a service.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // One quarter free means 75% in use, the RAM percentage asserted below.
        memory.availMem = MemoryScanner.getTotalMemory() / 4;
        shadowOf(activityManager).setMemoryInfo(memory);
        // 100 blocks, 40 free and 40 available leave 60 of 100 used, shown as 60%.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 40);
        addApp(app, "com.example.game", "Game", 1, false, false, false);
        // Game runs one service, which makes it the single app counted in the score and killed by
        // a boost.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.game", "com.example.game.Sync");
        shadowOf(activityManager).setServices(Collections.singletonList(service));
    }

    private static Lion start(Intent intent) {
        Lion lion = Robolectric.buildActivity(Lion.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // score and rings animated
        return lion;
    }

    /** Runs the drawer's slide: DrawerLayout moves it on draw, which Robolectric does not do. */
    private static void settle(DrawerLayout drawer) {
        // Fifty 20 ms steps give the drawer one second of simulated time, with computeScroll
        // called each step to move it.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static String text(Lion lion, int id) {
        return ((TextView) lion.findViewById(id)).getText().toString();
    }

    /** Clicks the view and checks the screen it opened. */
    private static Intent opens(Lion lion, int id, Class<?> screen) {
        lion.findViewById(id).performClick();
        Intent next = shadowOf(lion).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits out a boost and checks that it killed the app and opened the result page. */
    private Intent boosted(Lion lion) {
        // Six seconds covers the boost animation and the delayed start of the result page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        Intent result = shadowOf(lion).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void homeShowsScoreAndRingsAndBoostKillsAppsThenOpensResultPage() {
        Lion lion = start(new Intent());
        assertEquals("75%", text(lion, R.id.ram_percent));
        assertEquals("60%", text(lion, R.id.storage_percent));
        assertEquals("69", text(lion, R.id.score)); // 100 - 0.4 * 75 - 0.6 * 1 app
        assertEquals(lion.getString(R.string.good), text(lion, R.id.score_desc));

        lion.findViewById(R.id.boost_button).performClick();
        Intent result = boosted(lion);
        assertEquals("PAGE_HOME", result.getStringExtra("PAGE_FROM"));
        // One app at the shadow's 2048 KB is 2,097,152 bytes.
        assertEquals(2048 * 1024, result.getLongExtra("TOTAL_BOOSTED_MEMORY", -1));
    }

    @Test
    public void homeEntriesMenuAndDrawerOpenTheirScreens() {
        // An empty listener list means notification access is not granted, so the entry leads to
        // TigerGd.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        Lion lion = start(new Intent());
        opens(lion, R.id.clean_entry_layout, HorseJC.class);
        opens(lion, R.id.boost_entry_layout, HorseBt.class);
        opens(lion, R.id.app_manager_entry_layout, BearMg.class); // shown below API 18
        opens(lion, R.id.notification_clean_entry_layout, TigerGd.class);
        // PAGE_TARGET defaults to 0 here, so the locker entry must send 2 explicitly when no
        // pattern is set.
        assertEquals(2, opens(lion, R.id.app_locker_entry_layout, BearSMg.class).getIntExtra("PAGE_TARGET", 0));

        // With notification access and the cleaner on, and with a locker pattern set.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        NotificationAggregator.setEnabled(app, true);
        opens(lion, R.id.notification_clean_entry_layout, Tiger.class);
        // Once a pattern is set, the locker entry asks for it first instead of opening BearSMg.
        AlpSettings.Security.setPattern(app, "1234".toCharArray());
        assertEquals(CarrotPt.ACTION_VERIFY_PATTERN, opens(lion, R.id.app_locker_entry_layout, CarrotPt.class).getAction());

        Toolbar toolbar = lion.findViewById(R.id.toolbar);
        // The ignore-list menu item opens the same BearSMg screen, but with PAGE_TARGET 1.
        toolbar.getMenu().performIdentifierAction(R.id.action_ignore_list, 0); // the menu as drawn
        Intent ignoreList = shadowOf(lion).getNextStartedActivity();
        assertEquals(BearSMg.class.getName(), ignoreList.getComponent().getClassName());
        assertEquals(1, ignoreList.getIntExtra("PAGE_TARGET", 0));

        DrawerLayout drawer = lion.findViewById(R.id.drawer_layout);
        // The toolbar's home button opens the drawer, which then has to be settled by hand.
        shadowOf(lion).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        opens(lion, R.id.panel_settings, SheepSet.class);
        opens(lion, R.id.panel_large_files, FoxLF.class);
        opens(lion, R.id.panel_device_info, SheepDI.class);
    }

    /** Touches the view down and lifts: one tap. */
    private static void tap(Lion lion, int id) {
        View view = lion.findViewById(id);
        // Down at 0 ms and up at 10 ms on the same point make a single tap, and the null checks
        // prove it started exactly one screen.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aTapOnEachRingOpensItsScreenOnce() {
        Lion lion = start(new Intent());
        tap(lion, R.id.storage_progressbar);
        assertEquals(HorseJC.class.getName(), shadowOf(lion).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(lion).getNextStartedActivity());
        tap(lion, R.id.ram_progressbar);
        assertEquals(HorseBt.class.getName(), shadowOf(lion).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(lion).getNextStartedActivity());
    }

    @Test
    public void backClosesDrawerThenHintsThenLeaves() {
        Lion lion = start(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        DrawerLayout drawer = lion.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is already visible when the first back press
        // arrives.
        drawer.openDrawer(GravityCompat.START, false);
        // The first press only closes the drawer, with no toast.
        lion.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertFalse(lion.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        lion.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(lion.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(lion.isFinishing());
        // No simulated time passes between the second and third presses, so the third press falls
        // within the exit-hint window and finishes.
        lion.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(lion.isFinishing());
    }

    @Test
    public void boostHomeLinkStartsBoost() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bcapp://boosthome"));
        assertEquals(Lion.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<Lion> controller = Robolectric.buildActivity(Lion.class, link).setup();
        boosted(controller.get());
        controller.newIntent(link); // the open main screen gets the link again (singleTask)
        // The re-delivered link triggers a second full boost on the same activity.
        boosted(controller.get());
    }
}
