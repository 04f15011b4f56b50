package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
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
    private Application app;
    private ActivityController<BearMg> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AppListManager is a process-wide singleton; each test has a fresh application.
        Field instance = AppListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        install("com.test.alpha", "Alpha", "1.0", 3000, 1_000_000L);
        install("com.test.beta", "My Beta", "2.0", 1000, 9_000_000L);
        // The app list is filled as the start service does.
        new SyncRunnable(AppListManager.getInstance(app)).run();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private PackageInfo install(String pkg, String label, String version, int size, long modified) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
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

    private BearMg start() {
        controller = Robolectric.buildActivity(BearMg.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row views as the list shows them, header excluded. */
    private static List<View> rows(BearMg activity) {
        ListView list = activity.findViewById(R.id.installed_app_lv);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static List<String> names(BearMg activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            if (name.equals("Alpha") || name.equals("My Beta") || name.equals("Gamma")) names.add(name);
        }
        return names;
    }

    private static View row(BearMg activity, String name) {
        for (View row : rows(activity)) {
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static void clickDialogItem(String text) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.operation_item_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (((TextView) item.findViewById(R.id.action_text)).getText().toString().equals(text)) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void listsAppsSearchesAndSorts() {
        BearMg activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.installed_app_lv).getVisibility());
        // Newest first on entry.
        assertEquals(Arrays.asList("My Beta", "Alpha"), names(activity));
        View alpha = row(activity, "Alpha");
        assertEquals("V1.0", ((TextView) alpha.findViewById(R.id.version)).getText().toString());
        assertEquals("2.9KB", ((TextView) alpha.findViewById(R.id.size)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_backup_sort);
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_size_desc).performClick();
        idle();
        assertEquals(Arrays.asList("Alpha", "My Beta"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_backup_sort);
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_name_desc).performClick();
        idle();
        assertEquals(Arrays.asList("My Beta", "Alpha"), names(activity));

        EditText search = activity.findViewById(R.id.app_search_edit);
        search.setText("alp");
        idle();
        assertEquals(Arrays.asList("Alpha"), names(activity));
        // A quote stays inside the SQL literal; no match shows the empty text.
        search.setText("x'y");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_file_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.installed_app_lv).getVisibility());
    }

    @Test
    public void optionsOfOneAppOpenTheSystemUninstaller() {
        BearMg activity = start();
        row(activity, "Alpha").performClick();
        idle();
        clickDialogItem("Uninstall");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, next.getAction());
        assertEquals(Uri.parse("package:com.test.alpha"), next.getData());
    }

    @Test
    public void backsUpSelectedAppsOneAfterAnotherWithSummary() throws Exception {
        File dir = new File(AppManagerUtils.getBackupDirectory());
        File alphaBackup = new File(dir, "Alpha_1.0.apk");
        File betaBackup = new File(dir, "MyBeta_2.0.apk");
        // The copies parse as the apps they were made from.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(alphaBackup.getPath(), archive("com.test.alpha", "Alpha", "1.0"));
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(betaBackup.getPath(), archive("com.test.beta", "My Beta", "2.0"));
        BearMg activity = start();

        row(activity, "Alpha").performLongClick();
        idle();
        row(activity, "My Beta").performClick();
        idle();
        assertEquals("2 apps selected, 3.9KB",
                ((TextView) activity.findViewById(R.id.file_count)).getText().toString());
        activity.findViewById(R.id.action_backup_layout).performClick();
        idle();

        assertEquals(3000, alphaBackup.length());
        assertEquals(1000, betaBackup.length());
        assertEquals("Backup completed(success:2)", ((TextView) activity.findViewById(R.id.complete_num)).getText().toString());
        assertEquals(2, count(BackupAppsProvider.CONTENT_URI));

        // A second backup of the same version finds the copy and adds no second row.
        activity.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(activity, "Alpha").performClick();
        idle();
        clickDialogItem("Backup");
        assertEquals("Backup completed(success:1)", ((TextView) activity.findViewById(R.id.complete_num)).getText().toString());
        assertEquals(2, count(BackupAppsProvider.CONTENT_URI));
        // Rows whose version has a backup carry the mark.
        activity.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row(activity, "Alpha").findViewById(R.id.backed_logo).getVisibility());
    }

    @Test
    public void installAndRemovalWhileOpenUpdateTheList() throws Exception {
        BearMg activity = start();
        install("com.test.gamma", "Gamma", "3.0", 500, 20_000_000L);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.gamma")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList("Gamma", "My Beta", "Alpha"), names(activity));

        shadowOf(app.getPackageManager()).removePackage("com.test.beta");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.beta")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList("Gamma", "Alpha"), names(activity));
    }

    private static PackageInfo archive(String pkg, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private int count(Uri uri) {
        try (android.database.Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
