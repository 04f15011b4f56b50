/*
 * Robolectric tests for the phone-boost screen HorseBt, run against a faked package manager and
 * activity manager. setUp installs two apps and registers six background processes. Each test
 * builds the activity and advances the main looper so the scan result and the timed kill steps
 * run. It then checks which app is shown, the freed-memory text, the extras of the result-page
 * Intent, and the package the shadow activity manager recorded as killed. The first test also
 * launches HorseBt a second time within the same test to check the repeat-boost shortcut.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.addApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.BoostFinishActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Phone boost: HorseBt scans the running apps (ignore list left out), kills them and opens the result page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HorseJCTest.ProcessMemoryShadow.class) // 2048 KB a process
public class HorseBtTest {
    /**
     * Expected bytes freed for one app: the shadow reports 2048 KB per process, and 2048 * 1024 =
     * 2,097,152 bytes, which the screen shows as "2.0 MB".
     */
    private static final long TWO_MIB = 2048 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    /**
     * The same instance is checked later against the icon view's drawable, so the shown icon must
     * come from the package manager's entry for Game.
     */
    private final Drawable gameIcon = new ColorDrawable(0xff00ff00);

    @Before
    public void setUp() {
        // Background work of every AsyncTask runs inline on the calling thread, but results are
        // still posted to the main looper, which is why the tests idle it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Game and Music differ only in the fifth flag, which the comment below ties to the ignore
        // list.
        addApp(app, "com.example.game", "Game", 1, false, false, false);
        addApp(app, "com.example.music", "Music", 1, false, true, false); // on the ignore list
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.game", gameIcon);
        // More than five processes, so the process list is read; the rest are this app's own.
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        // The four "a" entries become this app's own package, bringing the list to six processes
        // while only Game and Music are foreign.
        for (String name : new String[]{"com.example.game", "com.example.music", "a", "a", "a", "a"}) {
            String packageName = name.equals("a") ? app.getPackageName() : name;
            // Process ids come from the list size, so they run 1 to 6 and never repeat.
            RunningAppProcessInfo info = new RunningAppProcessInfo(packageName, processes.size() + 1, new String[]{packageName});
            // Every process is marked background, so importance does not separate Game from Music.
            info.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            processes.add(info);
        }
        shadowOf(activityManager).setProcesses(processes);
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call checks the next launch in
     * order; with no launch the call on next fails the test.
     */
    private static Intent resultPage(HorseBt activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PAGE_BOOST", next.getStringExtra("PAGE_FROM"));
        return next;
    }

    @Test
    public void scansShowsAppsKillsThemAndOpensResultPageWithFreedMemory() {
        HorseBt activity = Robolectric.buildActivity(HorseBt.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // scan result delivered, first app shown
        assertEquals("Game", ((TextView) activity.findViewById(R.id.process_app_name)).getText().toString());
        assertEquals(gameIcon, ((ImageView) activity.findViewById(R.id.process_app_icon)).getDrawable());

        // Three seconds of simulated time let the kill steps finish and the result page start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2.0 MB", ((TextView) activity.findViewById(R.id.process_info)).getText().toString());
        assertEquals(TWO_MIB, resultPage(activity).getLongExtra("TOTAL_BOOSTED_MEMORY", -1)); // Music not counted
        // The shadow keeps the last package passed to killBackgroundProcesses, so Game must be the
        // last one killed.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        assertTrue(activity.isFinishing());

        // A second boost within a minute goes straight to the result page.
        HorseBt again = Robolectric.buildActivity(HorseBt.class).setup().get();
        // The repeat launch reports zero bytes because it skips the scan and kill.
        assertEquals(0, resultPage(again).getLongExtra("TOTAL_BOOSTED_MEMORY", -1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void notificationWithSelectedPackageBoostsOnlyThatApp() {
        addApp(app, "com.example.chat", "Chat", 1, false, false, false);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.chat", gameIcon);
        // A notification extra together with a selected package restricts the boost to that one
        // app.
        Intent intent = new Intent(app, HorseBt.class).putExtra("from_notification", "memory")
                .putExtra("selected_package", "com.example.chat");
        List<RunningAppProcessInfo> processes = new ArrayList<>(activityManager.getRunningAppProcesses());
        // Chat is appended as a seventh process with pid 9, after the six registered in setUp.
        processes.add(new RunningAppProcessInfo("com.example.chat", 9, new String[]{"com.example.chat"}));
        shadowOf(activityManager).setProcesses(processes);

        HorseBt activity = Robolectric.buildActivity(HorseBt.class, intent).setup().get();
        // Chat is checked before any looper idle, so the selected app is shown during setup rather
        // than after a scan.
        assertEquals("Chat", ((TextView) activity.findViewById(R.id.process_app_name)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Exactly one process's 2048 KB is counted even though Game is still running.
        assertEquals(TWO_MIB, resultPage(activity).getLongExtra("TOTAL_BOOSTED_MEMORY", -1)); // Game not counted
        assertEquals("com.example.chat", shadowOf(activityManager).getBackgroundPackage());
    }
}
