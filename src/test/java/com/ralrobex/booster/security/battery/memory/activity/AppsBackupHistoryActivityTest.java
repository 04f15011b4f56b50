/*
 * Exercises the backup history screen against two real backup files and their provider rows. setUp
 * writes Alpha, then Beta, into the backup folder. For each, it registers package info for the
 * file path and records it through AppManagerUtils. Only then does it build the activity, so the
 * list can show both from the start. The tests click list rows, then find dialog entries by their
 * visible text. They check the result on disk, in the provider and in the adapter.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppsBackupHistoryActivityTest {
    private Application app;
    private ActivityController<AppsBackupHistoryActivity> controller;
    private AppsBackupHistoryActivity activity;
    /**
     * Kept so the tests can check that the files are deleted and that the install intent points at
     * Alpha's path.
     */
    private File alpha;
    private File beta;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alpha = backup("Alpha_1.0.apk", "com.test.alpha", "Alpha");
        beta = backup("Beta_2.0.apk", "com.test.beta", "Beta");
        // Built after both records exist; setup() takes the activity through create, start and
        // resume.
        controller = Robolectric.buildActivity(AppsBackupHistoryActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Finishes the lifecycle so each test leaves the activity destroyed.
        controller.pause().stop().destroy();
    }

    /** A backup file in the backup folder, recorded the way BackupTask records it. */
    private File backup(String fileName, String pkg, String label) throws Exception {
        File dir = new File(AppManagerUtils.getBackupDirectory());
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes, which the list is expected to show as 2.0KB (2048 / 1024).
            out.write(new byte[2048]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package info Robolectric returns when this archive path is parsed, before
        // the record for it is inserted.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        AppManagerUtils.insertAppRecord(file.getPath(), app);
        return file;
    }

    private ListView list() {
        return activity.findViewById(R.id.file_manager_lv);
    }

    private View row(int position) {
        // Builds a fresh row with no recycled view, so its text reflects the adapter's current
        // data.
        return list().getAdapter().getView(position, null, list());
    }

    /** Clicks the view in the latest dialog that shows the text (an option row or a button). */
    private static void clickText(String text) {
        // Searches the whole window of the latest dialog, so both option rows and dialog buttons
        // can be matched.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text);
        view.performClick();
        // Idles the main looper so work the click posted, such as closing a dialog or refreshing
        // the list, runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // A label with no click listener of its own yields its parent, so a plain text inside
            // a clickable row returns the row.
            return view.hasOnClickListeners() ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null means no view in this subtree has the text; clickText turns that into an
        // AssertionError.
        return null;
    }

    private int rows() {
        // Counts the provider's rows directly, apart from what the adapter shows.
        try (Cursor cursor = app.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsBackupsNewestFirstAndInstallsOne() {
        // Beta was recorded second yet is expected at row 0, so the list is ordered newest first.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Beta", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        assertEquals("2.0KB", ((TextView) row(0).findViewById(R.id.size)).getText().toString());
        // Row 1 is Alpha; clicking it opens the options dialog, whose Install entry is clicked
        // next.
        row(1).performClick();
        clickText("Install");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The install intent views the backup file itself with the package-archive MIME type.
        assertEquals(Uri.fromFile(alpha), next.getData());
        assertEquals("application/vnd.android.package-archive", next.getType());
    }

    @Test
    public void deletesOneBackupFileAndRow() {
        row(0).performClick();
        // Delete asks for confirmation, and OK confirms it.
        clickText("Delete");
        clickText("OK");
        assertFalse(beta.exists());
        // Exactly one provider row and one list row remain, and the one left is Alpha.
        assertEquals(1, rows());
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Alpha", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void deletesAllBackups() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        clickText("OK");
        // The removal is expected to finish asynchronously, so this polls up to 1500 times at 20
        // ms (30 s) until no rows or Alpha's file remain, then idles to deliver the list refresh.
        for (int i = 0; i < 1500 && (rows() > 0 || alpha.exists()); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alpha.exists());
        assertFalse(beta.exists());
        assertEquals(0, rows());
        assertEquals(0, list().getAdapter().getCount());
        // With no backups left, the empty layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }
}
