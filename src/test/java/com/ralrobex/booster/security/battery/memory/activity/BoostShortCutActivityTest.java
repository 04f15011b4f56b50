/*
 * Checks the boost shortcut end to end with Robolectric. The Lion main screen must send exactly
 * one launcher install broadcast even when it is set up twice. The intent carried in that
 * broadcast opens BoostShortCutActivity, which spins, kills background apps that are not ignored
 * and reports the count and the freed size. A second test shows that a boost within the last
 * minute skips the kill and shows only the optimized message. setUp gives both tests the same
 * installed apps and process table, and runs AsyncTask work inline so results appear as soon as
 * the main looper is idled.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.addApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.HorseJCTest;
import com.ralrobex.booster.security.battery.memory.animal.Lion;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Desktop shortcut: the main screen installs it once; its screen spins, boosts and shows the freed size. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HorseJCTest.ProcessMemoryShadow.class) // 2048 KB a process
public class BoostShortCutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void setUp() {
        // Runs AsyncTask bodies on the calling thread, so the scan and kill finish while the
        // looper is idled instead of on a pool the test cannot wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addApp(app, "com.example.game", "Game", 1, false, false, false);
        // Music differs from Game only in the fifth argument, which puts it on the ignore list and
        // keeps it from being killed.
        addApp(app, "com.example.music", "Music", 1, false, true, false); // on the ignore list
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        // The four "a" entries become processes of the app under test, so six processes are listed
        // but only Game and Music belong to other apps; this is why the result counts a single
        // app.
        for (String name : new String[]{"com.example.game", "com.example.music", "a", "a", "a", "a"}) {
            String packageName = name.equals("a") ? app.getPackageName() : name;
            // Each pid is the list size plus one, giving the pids 1 to 6 in insertion order.
            RunningAppProcessInfo info = new RunningAppProcessInfo(packageName, processes.size() + 1, new String[]{packageName});
            info.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            processes.add(info);
        }
        // ShadowActivityManager now reports this list to any running-process query made by the
        // screen under test.
        shadowOf(activityManager).setProcesses(processes);
    }

    /**
     * Asserts that the done dialog is visible before reading its text, so a boost that never
     * finished fails on visibility rather than on stale text.
     */
    private static String doneText(BoostShortCutActivity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.done_dialog).getVisibility());
        return ((TextView) screen.findViewById(R.id.clean_process_size)).getText().toString();
    }

    @Test
    public void mainScreenInstallsShortcutOnceWhichBoostsAndClosesOnTapOutside() {
        Robolectric.buildActivity(Lion.class).setup();
        // The second setup must not add another broadcast, so the screen has to remember that it
        // already installed the shortcut.
        Robolectric.buildActivity(Lion.class).setup();
        List<Intent> installs = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Only the legacy launcher install action is counted, because other broadcasts sent by
            // the main screen would otherwise inflate the count.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                installs.add(broadcast);
            }
        }
        assertEquals(1, installs.size());
        assertEquals("Boost", installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // Only create() has run here, so the spin animation is shown to start before the activity
        // is even started or resumed.
        ActivityController<BoostShortCutActivity> controller = Robolectric.buildActivity(BoostShortCutActivity.class, shortcut).create();
        assertNotNull(controller.get().findViewById(R.id.clean_rotate).getAnimation()); // spinning
        BoostShortCutActivity screen = controller.start().postCreate(null).resume().visible().get();
        // Advances the clock six seconds, one more than the five-second spin, so the boost and the
        // done dialog have both completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the spin runs its 5 s
        // Game is the only killable app, and the shadow gives each process 2048 KB; 2048 / 1024
        // gives the "2.0MB" shown.
        assertEquals("1 apps closed, 2.0MB freed", doneText(screen)); // Music is on the ignore list
        // The shadow records the package last passed to killBackgroundProcesses, which proves Game
        // was the one killed.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());

        // A tap on the dialog itself must be consumed, while a tap on the surrounding framelayout
        // closes the screen.
        screen.findViewById(R.id.done_dialog).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.framelayout).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withinAMinuteOnlyShowsDoneAndBackOrLeavingCloses() {
        // Records a shortcut boost as just now, which puts the next open inside the one-minute
        // window.
        BoosterUtils.setLastShortcutBoostCleanTime(app, System.currentTimeMillis());
        BoostShortCutActivity screen = Robolectric.buildActivity(BoostShortCutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Your phone is already optimized", doneText(screen));
        // Null means killBackgroundProcesses was never called, so no app is closed during the
        // cool-down.
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());

        // Pausing right after setup stands for the user leaving the screen, which must finish it.
        BoostShortCutActivity left = Robolectric.buildActivity(BoostShortCutActivity.class).setup().pause().get();
        assertTrue(left.isFinishing());
    }
}
