/*
 * Robolectric tests for the junk-clean screen HorseJC, bound to a real AgCS instance through the
 * shadow bindService. setUp writes junk files of known sizes on the faked external storage,
 * installs the two packages that own the cache folders, and registers six processes, one of them
 * foreign. The tests check the scan's groups and total, drive row checkboxes through the list
 * adapter, press the bottom button to clean or stop, and then inspect the files, the killed
 * package, the started Intent and the service's phase and scanResult fields. ProcessMemoryShadow
 * is also used by the other screens' tests through @Config.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.BoostFinishActivity;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Junk clean: HorseJC bound to the AgCS service scans four groups, stops, selects and cleans. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HorseJCTest.ProcessMemoryShadow.class)
public class HorseJCTest {
    /** The device reports 2048 KB of memory for every process. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        /**
         * Returns one entry whatever pids are asked for, with 2048 KB of dalvik PSS and the other
         * PSS fields left at zero.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects AsyncTask runnables when the executor is replaced with scans::add, so a test can
     * run each task by hand.
     */
    private final List<Runnable> scans = new ArrayList<>();
    private File cacheBig;
    private File cacheSmall;
    private File thumbnail;
    private File apk;
    /**
     * HorseJC receives this instance's binder, so the test can read the service's phase and
     * scanResult directly.
     */
    private AgCS service;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File root = Environment.getExternalStorageDirectory();
        // The sizes 8000, 4000, 3000 and 5000 bytes all differ, so order and per-item totals can
        // be checked.
        cacheBig = write(new File(root, "Android/data/com.example.junk/cache/a.tmp"), 8000);
        cacheSmall = write(new File(root, "Android/data/com.example.other/cache/b.tmp"), 4000);
        thumbnail = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails/t1.jpg"), 3000);
        apk = write(new File(root, "Download/old.apk"), 5000);
        // Both packages whose cache folders were written are installed, and the test expects both
        // caches to be listed.
        install("com.example.junk");
        install("com.example.other");
        // More than five processes, so the memory scan reads the process list; only one is not this app.
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Only process 0 is foreign; the rest use this app's package, and pids run from 100 to
            // 105.
            String name = i == 0 ? "com.example.junk" : app.getPackageName();
            RunningAppProcessInfo process = new RunningAppProcessInfo(name, 100 + i, new String[]{name});
            process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // HorseJC binds the service as the app does; the binder comes from the real service.
        service = Robolectric.buildService(AgCS.class).create().get();
        // bindService to the AgCS component now returns this binder, so the activity talks to the
        // same service object the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AgCS.class), service.onBind(null));
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a zero-filled file of exactly the given number of bytes.
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Registers a minimal package with matching package names in PackageInfo and ApplicationInfo.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Five seconds of simulated time is enough for the scan or clean to post its result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static String text(HorseJC activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ExpandableListAdapter adapter(HorseJC activity) {
        return ((ExpandableListView) activity.findViewById(R.id.junk_list)).getExpandableListAdapter();
    }

    /** Clicks the checkbox of a group row (child -1) or of an item row, as the list's adapter binds it. */
    private static void toggle(HorseJC activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.junk_list);
        // A null convertView makes the adapter build a fresh row, so the click reaches the
        // listener it attaches without any list layout pass.
        View row = child < 0 ? adapter(activity).getGroupView(group, true, null, list)
                : adapter(activity).getChildView(group, child, false, null, list);
        row.findViewById(R.id.checkbox_layout).performClick();
    }

    @Test
    public void scansFourGroupsThenCleansCheckedItemsAndOpensResultPage() {
        HorseJC activity = Robolectric.buildActivity(HorseJC.class).setup().get();
        idle();
        // The service itself reports the finished scan, not only the screen.
        assertEquals(AgCS.CleanPhase.SCAN_COMPLETED, service.phase);
        assertEquals("Clean now", text(activity, R.id.bottom_btn_tv));
        ExpandableListAdapter adapter = adapter(activity);
        assertEquals(4, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0)); // app caches, largest first
        assertEquals(1, adapter.getChildrenCount(2)); // the one foreign process
        assertEquals(1, adapter.getChildrenCount(3)); // the unreadable APK
        // APKs start unchecked: 8000 + 4000 + 3000 + 2 MiB of process memory.
        assertEquals("2.0", text(activity, R.id.junk_size_tv));

        toggle(activity, 0, 1); // uncheck the small cache
        toggle(activity, 3, -1); // check the APK group
        // With the scan complete, the bottom button starts the clean.
        activity.findViewById(R.id.bottom_btn).performClick();
        idle();

        // The unchecked small cache survives, and the APK is deleted only because its group was
        // checked.
        assertTrue(cacheSmall.exists());
        assertFalse(cacheBig.exists());
        assertFalse(thumbnail.exists());
        assertFalse(apk.exists());
        // The one foreign process is killed as part of the clean.
        assertEquals("com.example.junk", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PAGE_CLEAN", next.getStringExtra("PAGE_FROM"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopKeepsWhatWasFound() {
        // No AsyncTask runs until the test calls it, so the scan can be stopped midway.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        HorseJC activity = Robolectric.buildActivity(HorseJC.class).setup().get();
        scans.get(0).run(); // the scan reports its finds; its result is not delivered yet
        // Pressed while the scan's result is pending, the bottom button stops the scan.
        activity.findViewById(R.id.bottom_btn).performClick();
        idle();

        // Stopping resets the service to IDLE and clears its stored result.
        assertEquals(AgCS.CleanPhase.IDLE, service.phase);
        assertNull(service.scanResult);
        assertEquals("Clean now", text(activity, R.id.bottom_btn_tv));
        // The list and the total still show the finds reported before the stop.
        assertEquals(2, adapter(activity).getChildrenCount(0));
        assertEquals("2.0", text(activity, R.id.junk_size_tv));
    }

    @Test
    public void withinAMinuteOfACleanGoesStraightToTheResultPage() {
        // A clean finished at the current time makes the next launch count as within a minute.
        app.getSharedPreferences("BC", 0).edit().putLong("clean_complete_last_time", System.currentTimeMillis()).commit();
        HorseJC activity = Robolectric.buildActivity(HorseJC.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_DIRECT_FINISH", false));
        assertTrue(activity.isFinishing());
        // The service stays IDLE, so no scan started on this launch.
        assertEquals(AgCS.CleanPhase.IDLE, service.phase);
    }
}
