/*
 * Tests the apps manager screen end to end, using the package manager shadow and the apps
 * provider. The first test installs two packages with fake APK files and set modification times,
 * then syncs them into the provider through SyncRunnable. It then drives the list, the options
 * dialog, the backup and the jump to the backup history. The second test seeds provider rows
 * directly and marks one as uninstalled. It checks that clearing the search text rebuilds the list
 * without that row. AsyncTask bodies run inline, so results are ready once the main looper has
 * been idled.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.addApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.model.AppListManager;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.model.SyncRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The other version's apps manager lists the apps, offers an app's options, backs it up and opens the history. */
@RunWith(RobolectricTestRunner.class)
public class AppsManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PackageInfo install(String pkg, String label, String version, long modified) throws Exception {
        // The fake APK is 3000 bytes, and its path becomes sourceDir, so the backup copy can be
        // checked by its length.
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[3000]);
        }
        // Beta's time (9,000,000 ms) is later than Alpha's (1,000,000 ms), and the test expects
        // Beta to be listed first.
        apk.setLastModified(modified);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the paused main looper by one second, so posted and delayed UI work, such as
        // dialog and bottom-sheet updates, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsAppsThenBacksOneUpFromItsOptionsAndOpensHistory() throws Exception {
        // Makes AsyncTask bodies run on the calling thread, so no background thread has to be
        // waited for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reflection clears the cached AppListManager, so getInstance builds it again against this
        // test's application.
        Field instance = AppListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a process-wide singleton; each test has a fresh application
        PackageInfo alpha = install("com.test.alpha", "Alpha", "1.0", 1_000_000L);
        install("com.test.beta", "Beta", "2.0", 9_000_000L);
        new SyncRunnable(AppListManager.getInstance(app)).run(); // as the start service does
        File backup = new File(AppManagerUtils.getBackupDirectory(), "Alpha_1.0.apk");
        // Registers Alpha's package info for the path where the backup is expected, so the history
        // page can show that file as Alpha.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(backup.getPath(), alpha);

        AppsManagerActivity activity = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.installed_app_lv);
        List<String> names = new ArrayList<>();
        View alphaRow = null;
        // Rows start after the header views, and only Alpha and Beta are collected, because the
        // package manager may list other packages too.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = text(row, R.id.name);
            if (name.equals("Alpha") || name.equals("Beta")) names.add(name);
            if (name.equals("Alpha")) alphaRow = row;
        }
        assertEquals(Arrays.asList("Beta", "Alpha"), names); // newest first
        // The version text is the versionName with a V prefix.
        assertEquals("V1.0", text(alphaRow, R.id.version));

        alphaRow.performClick();
        idle();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.operation_item_container);
        // The options dialog has three entries, and the third is Backup.
        assertEquals(3, options.getChildCount());
        assertEquals("Backup", text(options.getChildAt(2), R.id.action_text));
        options.getChildAt(2).performClick();
        idle();

        // The backup copied all 3000 bytes of the fake APK into the backup folder.
        assertEquals(3000, backup.length());
        // The bottom sheet reports one successful backup.
        assertEquals("Backup completed(success:1)", text(activity.bottomSheetView, R.id.complete_num));
        activity.backupViewButton.performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsBackupHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history intent is built into a live activity, to check that the backup just made is
        // its only entry.
        AppsBackupHistoryActivity historyPage = Robolectric.buildActivity(AppsBackupHistoryActivity.class, history).setup().get();
        ListView backups = historyPage.findViewById(R.id.file_manager_lv);
        assertEquals(1, backups.getAdapter().getCount());
        assertEquals("Alpha", text(backups.getAdapter().getView(0, null, backups), R.id.name));
    }

    @Test
    public void clearedSearchStillLeavesOutUninstalledApps() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addApp(app, "com.test.alpha", "Alpha", 1, false, false, false);
        addApp(app, "com.test.gone", "Gone", 1, false, false, false);
        ContentValues removed = new ContentValues();
        removed.put("APP_IS_UNINSTALL", 1); // as the package removal receiver marks it
        // Only the gone app is marked; both rows stay in the provider.
        app.getContentResolver().update(AppsProvider.CONTENT_URI, removed, "PACKAGE_NAME=?", new String[]{"com.test.gone"});
        AppsManagerActivity activity = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        idle();
        // Typing and then clearing the text runs the filter twice; the test expects the cleared
        // filter to still leave out the uninstalled row.
        activity.searchEdit.setText("Al");
        activity.searchEdit.setText(""); // the user clears the search text
        ListView list = activity.findViewById(R.id.installed_app_lv);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        assertEquals(Arrays.asList("Alpha"), names);
    }
}
