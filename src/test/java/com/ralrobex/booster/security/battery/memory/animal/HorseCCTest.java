/*
 * Robolectric tests for the CPU cooler HorseCC and the TemperatureReader it relies on. Each test
 * resets the reader's static temperature first. The tests then supply a reading in one of three
 * ways: a sensor file whose path is stored in default preferences, a fake thermal-zone directory
 * tree, or a sticky battery broadcast. After idling the main looper, they compare the shown
 * temperature text in the chosen unit and the IS_DIRECT_FINISH extra of the result page. A second
 * launch in the first test checks the shortcut that follows a recent cool-down.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.BoostFinishActivity;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** CPU cooler: HorseCC reads the temperature, shows it in the chosen unit, animates a drop, opens the result page. */
@RunWith(RobolectricTestRunner.class)
public class HorseCCTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask background work runs inline; results still need the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The field is static, so a value read in an earlier test would otherwise carry over and
        // skip the sensor read.
        TemperatureReader.currentTemperature = 0; // no reading yet in this process
    }

    /**
     * Creates missing parent directories, writes the line with a newline, and returns the file so
     * a call can be used as an argument.
     */
    private static File write(File file, String line) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(line + "\n");
        }
        return file;
    }

    private static String temperature(HorseCC activity) {
        return ((TextView) activity.findViewById(R.id.cooler_temperature)).getText().toString();
    }

    /**
     * Also asserts that the cooler finished itself after starting the result page.
     */
    private static Intent resultPage(HorseCC activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PAGE_COOLER", next.getStringExtra("PAGE_FROM"));
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void readsThermalFileShowsFahrenheitCoolsAndOpensResultPage() throws Exception {
        // 52000 millidegrees is 52 °C.
        File sensor = write(new File(app.getFilesDir(), "temp"), "52000"); // millidegrees, as a thermal zone reports
        // The sensor path an earlier scan saved.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cpu_temp_file_path", sensor.getPath()).commit();
        // Unit 1 gives the Fahrenheit sign in the assertions; 52 °C × 1.8 + 32 = 125.6, shown as
        // 125, so the fraction is dropped rather than rounded.
        BoosterUtils.setCpuTempUnit(app, 1);

        HorseCC activity = Robolectric.buildActivity(HorseCC.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("125\u2109", temperature(activity)); // 52 °C

        // After nine seconds the animated drop has ended: 49 °C gives 120.2 and 48 °C gives 118.4,
        // shown as 120 and 118.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        String cooled = temperature(activity); // a drop of 3 or 4 degrees: 49 or 48 °C
        assertTrue(cooled, cooled.equals("120\u2109") || cooled.equals("118\u2109"));
        // The default is true, so a missing extra fails here; the animated path must send false
        // explicitly.
        assertFalse(resultPage(activity).getBooleanExtra("IS_DIRECT_FINISH", true));

        // Within two minutes of that run the cooler goes straight to the result page.
        HorseCC again = Robolectric.buildActivity(HorseCC.class).setup().get();
        // The default is false, so this passes only if the shortcut sends true.
        assertTrue(resultPage(again).getBooleanExtra("IS_DIRECT_FINISH", false));
    }

    @Test
    public void thermalZoneScanSkipsBatterySensorsAndScalesMillidegrees() throws Exception {
        File zones = new File(app.getFilesDir(), "thermal");
        // Zone 0 is a battery sensor and comes first, so the 47 result shows it is skipped rather
        // than used.
        write(new File(zones, "thermal_zone0/type"), "battery");
        write(new File(zones, "thermal_zone0/temp"), "30000");
        write(new File(zones, "thermal_zone1/type"), "cpu-0-0");
        write(new File(zones, "thermal_zone1/temp"), "47000");
        // The arguments are the base directory, the zone folder prefix, the type file name and the
        // temperature file name; 47000 millidegrees scales to 47.
        assertEquals(47, TemperatureReader.scanThermalZones(zones.getPath(), "thermal_zone", "type", "temp"));
    }

    @Test
    public void withoutThermalFilesEstimatesFromBatteryInCelsius() {
        // Only where the machine running the test has no readable CPU sensor of its own.
        assumeTrue(TemperatureReader.scanThermalZones("/sys/class/thermal/", "thermal_zone", "type", "temp") == 0
                && TemperatureReader.scanThermalZones("/sys/class/hwmon/", "hwmon", "name", "temp1_input") == 0
                && TemperatureReader.findTemperatureFromPaths() == 0);
        // BatteryManager reports temperature in tenths of a degree, so 312 is 31.2 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));

        HorseCC activity = Robolectric.buildActivity(HorseCC.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No unit is set in this test, and the expected text carries the Celsius sign.
        assertEquals("41\u2103", temperature(activity)); // 31.2 °C battery, under 35: plus 10
    }
}
