/*
 * Tests several tool screens, each launched with an explicit intent through start, which also
 * idles the main looper for a given number of seconds. They cover the charge reminder, the CPU
 * cooler reading a temperature file, the process cleaner killing background apps, the large-file
 * list deleting a checked file from the media store, and the device-info card list. setUp runs
 * AsyncTask bodies inline and sends a sticky battery broadcast for every screen that reads
 * ACTION_BATTERY_CHANGED. Processes use the 2048 KB shadow, so freed-memory text can be worked out
 * exactly.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.basemodules.utils.ConnectivityUtils;
import com.ralrobex.booster.security.battery.memory.LockerFixture;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.HorseJCTest;
import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The other version's simpler tools, each opened by an explicit intent, doing what its main-version twin does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HorseJCTest.ProcessMemoryShadow.class) // 2048 KB a process
public class OtherToolsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sticky, so any later registration for ACTION_BATTERY_CHANGED at once receives level 80
        // of scale 100 and a temperature of 312, which BatteryManager gives in tenths of a degree,
        // 31.2 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
    }

    /**
     * Builds the screen through its full lifecycle to resume and then moves the main looper's
     * clock forward by seconds, so delayed work up to that point has run.
     */
    private <T extends android.app.Activity> T start(Class<T> screen, long seconds) {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chargeReminderOkTurnsChargeLockScreenOn() {
        // Starting from disabled makes the check after the OK click prove that the click turned
        // the setting on.
        ConnectivityUtils.setChargeLockScreenEnabled(app, false);
        LockChargeNotifyActivity reminder = start(LockChargeNotifyActivity.class, 0);
        reminder.findViewById(R.id.ok_btn).performClick();
        assertTrue(ConnectivityUtils.isLockScreenEnabled(app));
        assertTrue(reminder.isFinishing());
    }

    @Test
    public void cpuCoolerShowsTemperatureCoolsAndOpensResultPage() throws Exception {
        // The static reading is cleared so that the screen has to read the sensor file instead of
        // reusing a value from an earlier test.
        TemperatureReader.currentTemperature = 0; // no reading yet in this process
        File sensor = new File(app.getFilesDir(), "temp");
        try (FileWriter out = new FileWriter(sensor)) {
            out.write("40000\n"); // millidegrees: 40 °C, cools by one degree
        }
        // The cpu_temp_file_path preference points the temperature reader at the file written
        // above instead of a system path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cpu_temp_file_path", sensor.getPath()).commit();
        CpuCoolerActivity cooler = start(CpuCoolerActivity.class, 0);
        // 40000 millidegrees divided by 1000 gives 40, shown with the degree-Celsius sign U+2103.
        assertEquals("40\u2103", text(cooler, R.id.cooler_temperature));

        // Six seconds covers the cooling run, after which the shown temperature has dropped by one
        // degree and the result page has opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("39\u2103", text(cooler, R.id.cooler_temperature));
        Intent result = shadowOf(cooler).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_COOLER", result.getStringExtra("PAGE_FROM"));
        assertTrue(cooler.isFinishing());
    }

    @Test
    public void processCleanKillsAppsShowsResultAfterCountdownAndCloses() {
        LockerFixture.addApp(app, "com.example.game", "Game", 1, false, false, false);
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < 6; i++) { // more than five, the rest this app's own
            String packageName = i == 0 ? "com.example.game" : app.getPackageName();
            // Pids run from 1 to 6, and every process is marked background importance.
            processes.add(new RunningAppProcessInfo(packageName, i + 1, new String[]{packageName}));
            processes.get(i).importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        }
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(processes);

        ProcessCleanActivity clean = start(ProcessCleanActivity.class, 3);
        // Three seconds after start the kill has already happened: the shadow records Game as the
        // package passed to killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // 4 s countdown, flip and fade
        // One app at 2048 KB gives 2048 / 1024 = "2.0MB"; the processes of the app under test are
        // not counted.
        assertEquals("1 apps closed, 2.0MB freed", text(clean, R.id.clean_process_size));
        // The screen stays open after the result is shown until its close button is clicked.
        assertFalse(clean.isFinishing());
        clean.findViewById(R.id.clean_process_close_btn).performClick();
        assertTrue(clean.isFinishing());
    }

    @Test
    public void largeFilesListsLargeFileAndDeletesItWhenChecked() throws Exception {
        // Registers Robolectric's fake media provider under the MediaStore authority, so inserts
        // and queries on media URIs work in the test.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues(); // a 12 MiB file on external storage, in the media store
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, "big.mp4");
        // 12 << 20 is 12 × 1,048,576 = 12,582,912 bytes, the size recorded in the media store row.
        values.put(MediaStore.Files.FileColumns.SIZE, 12 << 20);
        Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        File big;
        // The provider picks the file's absolute path itself, so it is read back from the DATA
        // column before the real file is created there.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            big = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
        }
        big.getParentFile().mkdirs();
        // setLength makes the file on disk match the 12 MiB in its media row without writing its
        // contents.
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(12 << 20);
        }
        LargeFilesActivity activity = start(LargeFilesActivity.class, 3);
        ListView list = activity.findViewById(R.id.file_manager_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1 files", text(activity, R.id.large_files_num));

        // Checking the row's box and then clicking select_file_num opens the confirmation dialog.
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.select_file_num).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick(); // Delete, beside Cancel
        // Idling lets the deletion and the list refresh posted by the dialog run before the file
        // and the adapter are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(big.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deviceInfoListsItsGroups() {
        // Two seconds lets the device information be gathered and the recycler shown.
        DeviceInfoActivity info = start(DeviceInfoActivity.class, 2);
        RecyclerView recycler = info.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, recycler.getVisibility());
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) { // the cards as the list binds them
            // Each card's holder is created and bound directly, so every item is read whether or
            // not the recycler has laid out that row.
            RecyclerView.ViewHolder card = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(card, i);
            String title = ((TextView) card.itemView.findViewById(R.id.title)).getText().toString();
            if (!title.equals("CPU")) { // only where the machine's /proc/cpuinfo gives the CPU rows
                titles.add(title);
            }
        }
        // The four remaining titles must appear in exactly this order.
        assertEquals("Basic info, Storage, GPU, Battery", String.join(", ", titles));
    }
}
