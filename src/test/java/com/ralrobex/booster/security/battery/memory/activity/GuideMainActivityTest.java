/*
 * Tests the guide screen and MainActivity, each launched with an explicit intent. The guide
 * forwards to MainActivity once its bottom button is clicked with the agreement accepted, and on a
 * later launch it forwards with no click at all, so the acceptance is kept between launches within
 * the test. MainActivity is started by startMain with a fixed memory reading and idled, then
 * checked for the RAM percentage, the toolbar ignore-list action, the side drawer and its settings
 * entry, and the three-step back-key behaviour. The settle helper advances the drawer's slide by
 * hand.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The other version's start, each screen opened by an explicit intent: GuideActivity, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuideMainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next intent the activity started and returns its target class name; it throws a
     * NullPointerException if nothing was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guideAgreementOpensMainAndLaterLaunchesGoStraightThere() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(app, GuideActivity.class)).setup().get();
        guide.findViewById(R.id.bottom_layout).performClick(); // agreement checked from the start
        assertEquals(MainActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());

        // No click is made here: the forward to MainActivity already happens during setup because
        // the agreement was kept from the first launch.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, new Intent(app, GuideActivity.class)).setup().get();
        assertEquals(MainActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
    }

    private MainActivity startMain() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Available memory is a quarter of the total, so used memory is 3/4 of the total, which is
        // the "75%" the home fragment must show.
        memory.availMem = MemoryScanner.getTotalMemory() / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Four seconds of idling lets the AsyncTask results and any delayed main-thread work reach
        // the home fragment before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return main;
    }

    /** Runs the drawer's slide: DrawerLayout moves it on draw, which Robolectric does not do. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms move the clock by one second, and computeScroll at each step lets
        // the drawer's drag helper move to its end position.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void mainShowsHomeSideMenuAndIgnoreList() {
        MainActivity main = startMain();
        assertEquals("75%", ((TextView) main.findViewById(R.id.ram_percent)).getText().toString()); // home fragment

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_ignore_list, 0);
        // The ignore-list action starts AppsStatusManagerActivity instead of showing a page inside
        // MainActivity.
        Intent ignoreList = shadowOf(main).getNextStartedActivity();
        assertEquals(AppsStatusManagerActivity.class.getName(), ignoreList.getComponent().getClassName());
        // The default of 0 differs from the expected 1, so a missing extra fails rather than
        // passing.
        assertEquals(1, ignoreList.getIntExtra("PAGE_TARGET", 0));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The home button toggles the drawer, which then has to be settled before isDrawerOpen
        // reports it.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.panel_settings).performClick(); // the side menu's own entries
        assertEquals(com.ralrobex.booster.security.battery.memory.animal.SheepSet.class.getName(), next(main));
    }

    @Test
    public void backClosesMenuThenHintsThenLeaves() {
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation starts the drawer fully open, so the first back press has
        // something to close.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the drawer and must not show the exit hint.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The clock is not advanced between the second and third presses, so the third falls
        // inside the hint's window and finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
