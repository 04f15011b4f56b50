/*
 * Robolectric tests for BearMg, the screen that lists installed apps, sorts and searches them,
 * offers an uninstall option and copies the selected apps' APK files into the backup directory.
 * setUp resets the AppListManager singleton and installs two fake packages whose APK files have
 * known sizes and modified times. It then fills the app list with SyncRunnable and maps the
 * expected backup file names to package info before it starts the activity. AsyncTask work runs
 * inline, and idle() drains the paused main looper, so each click followed by idle() has finished
 * its work before the asserts. The row helpers build rows through the adapter and keep only names
 * in TEST_APPS, so other packages in the environment do not change the expected lists.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.model.AppListManager;
import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;
import com.ralrobex.booster.security.battery.memory.model.SyncRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BearMgTest {
    /**
     * Names the row helpers keep. Gamma is installed by only one test, so its name matches nothing
     * elsewhere.
     */
    private static final List<String> TEST_APPS = Arrays.asList("Alpha", "My Beta", "Gamma");
    /**
     * The tests check the byte length of files written here, and setUp maps archive info to file
     * names under this path.
     */
    private final File backups = new File(AppManagerUtils.getBackupDirectory());
    private Application app;
    private ActivityController<BearMg> controller;
    private BearMg activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask bodies on the calling thread, so loads and copies started by a click end
        // within that click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AppListManager is a process-wide singleton; each test has a fresh application.
        Field instance = AppListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next getInstance build a manager bound to this
        // test's application rather than the previous test's.
        instance.set(null, null);
        // Alpha is 3000 bytes and Beta 1000 bytes, which gives the size labels and the size sort.
        // Beta's later modified time (9,000,000 ms against 1,000,000 ms) goes with it being listed
        // first in the default order.
        install("com.test.alpha", "Alpha", "1.0", 3000, 1_000_000L);
        install("com.test.beta", "My Beta", "2.0", 1000, 9_000_000L);
        // Run synchronously, so the list data exists before the activity first queries it.
        new SyncRunnable(AppListManager.getInstance(app)).run(); // as the start service does
        // Backup copies parse as the apps they were made from.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(backups, "Alpha_1.0.apk").getPath(),
                info("com.test.alpha", "Alpha", "1.0"));
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(backups, "MyBeta_2.0.apk").getPath(),
                info("com.test.beta", "My Beta", "2.0"));
        // setup() runs create, start and resume, and idle(0) then runs whatever those steps posted
        // to the main thread.
        controller = Robolectric.buildActivity(BearMg.class).setup();
        activity = controller.get();
        idle(0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * The label goes in nonLocalizedLabel, so the package manager reports it directly as a string
     * with no resource lookup.
     */
    private static PackageInfo info(String pkg, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /**
     * Writes a zero-filled file of size bytes as the package's APK and points sourceDir at it. A
     * backup copies this file, so its length is what later shows up in the backup directory.
     */
    private void install(String pkg, String label, String version, int size, long modified) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
        apk.setLastModified(modified);
        PackageInfo info = info(pkg, label, version);
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Advances the paused main looper clock by millis and runs every task due by then. With 0 it
     * runs only tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts after the header views and inflates each adapter row fresh with getView, so the
     * result reflects the adapter's current data in adapter order.
     */
    private List<View> rows() {
        ListView list = activity.findViewById(R.id.installed_app_lv);
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TEST_APPS.contains(text(row, R.id.name))) rows.add(row);
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) names.add(text(row, R.id.name));
        return names;
    }

    private View row(String name) {
        // A name that is not listed gives index -1, and get then throws rather than returning
        // null.
        return rows().get(names().indexOf(name));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view with this id in the most recently shown dialog, then drains the looper so
     * the click's effects land.
     */
    private static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(0);
    }

    /**
     * Clicks each item whose action_text matches exactly. If nothing matches, nothing is clicked,
     * and the failure shows up in the test's next assert.
     */
    private static void clickDialogItem(String text) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.operation_item_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text(items.getChildAt(i), R.id.action_text).equals(text)) items.getChildAt(i).performClick();
        }
        idle(0);
    }

    /**
     * A long press on the first name starts selection, and plain clicks then add the rest before
     * the backup button is pressed.
     */
    private void backUp(String... names) {
        row(names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) row(names[i]).performClick();
        idle(0);
        activity.findViewById(R.id.action_backup_layout).performClick();
        idle(0);
    }

    /**
     * Counts every row the backup provider returns with no selection. try-with-resources closes
     * the cursor.
     */
    private int backupRows() {
        try (Cursor cursor = app.getContentResolver().query(BackupAppsProvider.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsAppsSearchesAndSorts() {
        assertEquals(Arrays.asList("My Beta", "Alpha"), names()); // newest first on entry
        assertEquals("V1.0", text(row("Alpha"), R.id.version));
        // 3000 bytes / 1024 = 2.93, shown as "2.9KB".
        assertEquals("2.9KB", text(row("Alpha"), R.id.size));
        shadowOf(activity).clickMenuItem(R.id.menu_backup_sort);
        clickDialog(R.id.sort_size_desc);
        // Sorting by size descending puts Alpha (3000 bytes) ahead of My Beta (1000 bytes).
        assertEquals(Arrays.asList("Alpha", "My Beta"), names());
        shadowOf(activity).clickMenuItem(R.id.menu_backup_sort);
        clickDialog(R.id.sort_name_desc);
        // Sorting by name descending puts "My Beta" before "Alpha".
        assertEquals(Arrays.asList("My Beta", "Alpha"), names());

        EditText search = activity.findViewById(R.id.app_search_edit);
        // The filter matches regardless of case: "alp" keeps only "Alpha".
        search.setText("alp");
        assertEquals(Arrays.asList("Alpha"), names());
        search.setText("x'y"); // the quote stays inside the SQL literal
        // When no row matches, the empty view replaces the list rather than the list just showing
        // zero rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_file_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.installed_app_lv).getVisibility());
    }

    @Test
    public void optionsOfOneAppOpenTheSystemUninstaller() {
        // A plain click outside selection mode opens the options dialog for that one app.
        row("Alpha").performClick();
        idle(0);
        clickDialogItem("Uninstall");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, next.getAction());
        // The uninstall option hands off to the system through ACTION_DELETE with a package: URI.
        assertEquals(Uri.parse("package:com.test.alpha"), next.getData());
    }

    @Test
    public void backsUpSelectedAppsOneAfterAnotherWithSummary() {
        row("Alpha").performLongClick();
        row("My Beta").performClick();
        idle(0);
        // 3000 + 1000 = 4000 bytes, and 4000 / 1024 = 3.906, shown as "3.9KB".
        assertEquals("2 apps selected, 3.9KB", text(activity.findViewById(R.id.action_layout), R.id.file_count));
        activity.findViewById(R.id.action_backup_layout).performClick();
        idle(0);
        // Each copy has the same length as its source APK, which shows the whole file was copied.
        assertEquals(3000, new File(backups, "Alpha_1.0.apk").length());
        assertEquals(1000, new File(backups, "MyBeta_2.0.apk").length()); // spaces dropped
        // sheetView is the activity's summary view. When every copy succeeds, the summary has no
        // fail count.
        assertEquals("Backup completed(success:2)", text(activity.sheetView, R.id.complete_num));
        assertEquals(2, backupRows());
    }

    @Test
    public void failedCopyIsCountedAndRepeatedBackupAddsNoRow() {
        // Removing Beta's source APK makes its copy fail while Alpha's still succeeds.
        new File(app.getFilesDir(), "com.test.beta.apk").delete();
        backUp("Alpha", "My Beta");
        assertFalse(new File(backups, "MyBeta_2.0.apk").exists());
        assertEquals("Backup completed(success:1/fail:1)", text(activity.sheetView, R.id.complete_num));
        activity.findViewById(R.id.close_btn).performClick();
        // Advances the clock one second so work posted after closing the sheet runs before the
        // next selection.
        idle(1000);
        backUp("Alpha");
        assertEquals("Backup completed(success:1)", text(activity.sheetView, R.id.complete_num));
        // Backing up Alpha a second time rewrites the same file, and the provider still holds a
        // single row.
        assertEquals(1, backupRows());
        activity.findViewById(R.id.close_btn).performClick();
        idle(1000); // the reloaded list marks the version that has a backup
        assertEquals(View.VISIBLE, row("Alpha").findViewById(R.id.backed_logo).getVisibility());
        assertEquals(View.GONE, row("My Beta").findViewById(R.id.backed_logo).getVisibility());
    }

    @Test
    public void installAndRemovalWhileOpenUpdateTheList() throws Exception {
        // Gamma's modified time of 20,000,000 ms is the latest, so it goes first in the default
        // order.
        install("com.test.gamma", "Gamma", "3.0", 500, 20_000_000L);
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.gamma")));
        // 400 ms covers the list reload that the broadcast starts.
        idle(400);
        assertEquals(Arrays.asList("Gamma", "My Beta", "Alpha"), names());

        shadowOf(app.getPackageManager()).removePackage("com.test.beta");
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.beta")));
        idle(400);
        assertEquals(Arrays.asList("Gamma", "Alpha"), names());
    }

    @Test
    public void clearedSearchStillLeavesOutUninstalledApps() throws Exception {
        shadowOf(app.getPackageManager()).removePackage("com.test.beta");
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.beta")));
        idle(400);
        EditText search = activity.findViewById(R.id.app_search_edit);
        search.setText("alp");
        search.setText("");
        assertEquals(Arrays.asList("Alpha"), names());
    }

    /** To the receivers the manifest declares (Robolectric registers them without the data scheme). */
    private void deliver(Intent intent) throws Exception {
        // Matches the manifest's receivers. Exactly one is expected, so an added or dropped
        // receiver fails here. Each receiver is built by its no-argument constructor and called
        // directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
    }
}
