/*
 * Tests JunkCleanActivity and CleanActivity, which both bind to the AgCS service and end by
 * starting BoostFinishActivity with PAGE_FROM "PAGE_CLEAN" and finishing. setUp writes four junk
 * files on Robolectric's external storage: two app caches under Android/data, a DCIM thumbnail and
 * a downloaded APK. It also installs the two cache-owning packages and routes bindService for AgCS
 * to one created service instance, so the test can read that instance's phase. Each test scans,
 * cleans, then checks which files were deleted and which were kept.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.ptoes.AgCS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The other version's two junk pages, each bound to the AgCS service, clean and open the result page. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File cacheBig;
    private File cacheSmall;
    private File thumbnail;
    private File apk;
    /**
     * This is the same instance whose binder the shadow hands to the activities, so its phase
     * reflects their scan.
     */
    private AgCS service;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File root = Environment.getExternalStorageDirectory();
        // The two caches are 8000 and 4000 bytes; their sizes fix the order in the app-cache group
        // and the totals shown.
        cacheBig = write(new File(root, "Android/data/com.example.junk/cache/a.tmp"), 8000);
        cacheSmall = write(new File(root, "Android/data/com.example.other/cache/b.tmp"), 4000);
        thumbnail = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails/t1.jpg"), 3000);
        apk = write(new File(root, "Download/old.apk"), 5000);
        // Both packages are installed so that their Android/data cache folders belong to apps the
        // package manager knows.
        for (String name : new String[]{"com.example.junk", "com.example.other"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        service = Robolectric.buildService(AgCS.class).create().get();
        // After this, any bindService to the AgCS component connects to this service's binder
        // rather than starting a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AgCS.class), service.onBind(null));
    }

    /**
     * Creates any missing parent folders and fills the file with size zero bytes, so its length
     * equals size.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Moves the clock on frame by frame, as paused frames only follow the clock. */
    private static void frames(int millis) {
        // Steps in 50 ms slices, so 250 ms takes 5 steps and 6000 ms takes 120, each giving the
        // paused choreographer a chance to draw a frame.
        for (int i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Shared end check for both screens: the result page was started from a clean, and the
     * cleaning screen finished itself.
     */
    private static void assertResultPage(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PAGE_CLEAN", next.getStringExtra("PAGE_FROM"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void junkCleanScansUncheckedItemStaysAndResultPageOpens() {
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        // Five seconds lets the bound service finish its scan and the screen switch its button to
        // "Clean now".
        idle(5);
        assertEquals(AgCS.CleanPhase.SCAN_COMPLETED, service.phase);
        assertEquals("Clean now", ((TextView) activity.findViewById(R.id.bottom_btn_tv)).getText().toString());
        ExpandableListView list = activity.findViewById(R.id.junk_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        // The 8000-byte cache comes first and the 4000-byte cache second, which is why child 1 is
        // the small one.
        assertEquals(2, adapter.getChildrenCount(0)); // app caches, largest first
        // The small cache is unchecked; the APKs start unchecked.
        adapter.getChildView(0, 1, false, null, list).findViewById(R.id.checkbox_layout).performClick();
        // With the small cache unchecked and the APK unchecked from the start, the selection is
        // 8000 + 3000 = 11000 bytes; 11000 / 1024 is about 10.74, shown as "10.7".
        assertEquals("10.7", ((TextView) activity.findViewById(R.id.junk_size_tv)).getText().toString());

        activity.findViewById(R.id.bottom_btn).performClick();
        idle(5);

        // Only the checked items are deleted: the big cache and the thumbnail go, while the
        // unchecked small cache and APK stay.
        assertFalse(cacheBig.exists());
        assertFalse(thumbnail.exists());
        assertTrue(cacheSmall.exists());
        assertTrue(apk.exists());
        assertResultPage(activity);
    }

    @Test
    public void cleanPageScansShowsSummaryCleansAndOpensResultPage() {
        // Frames follow the clock, so the countdown before the automatic clean leaves time to press the button.
        ShadowChoreographer.setPaused(true);
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        View countdown = activity.findViewById(R.id.timeProgressbarLayout);
        // Waits at most 20 rounds of 250 ms, five seconds in all, and stops as soon as the
        // countdown appears.
        for (int i = 0; i < 20 && countdown.getVisibility() != View.VISIBLE; i++) {
            frames(250);
        }
        assertEquals(AgCS.CleanPhase.SCAN_COMPLETED, service.phase);
        // The useless-files row is listed, yet the APK survives the clean, so being listed does
        // not mean it gets deleted.
        assertEquals(3, activity.listView.getAdapter().getCount()); // cache, thumbnails, useless files
        assertEquals(View.VISIBLE, countdown.getVisibility());

        activity.findViewById(R.id.clean_bottom_btn_layout).performClick();
        // 6000 ms of frames lets the clean and the screen's closing animation run through to the
        // result page.
        frames(6000);

        assertFalse(cacheBig.exists());
        assertFalse(cacheSmall.exists());
        assertFalse(thumbnail.exists());
        assertTrue(apk.exists());
        assertResultPage(activity);
    }
}
