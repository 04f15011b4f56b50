/*
 * Finds a temperature reading and hands it to a TemperatureCallback. A task first reuses a sensor
 * file path remembered in default shared preferences. Otherwise it scans thermal zones, then hwmon
 * devices, then the fixed TEMP_PATHS list, and finally estimates from the battery temperature. The
 * scanners leave the path that produced their reading in the static savedPath, which the task
 * stores once the reading falls strictly between 20 and 100. Each value the task settles on also
 * goes into the static currentTemperature.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class TemperatureReader {

    public static final String TAG = TemperatureReader.class.getSimpleName();
    /**
     * Fixed sensor files tried in this order by findTemperatureFromPaths; the first one with a
     * usable reading wins.
     */
    public static final String[] TEMP_PATHS = new String[]{
            "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
            "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
            "/sys/devices/platform/tegra_tmon/temp1_input",
            "/sys/devices/platform/s5p-tmu/temperature",
            "/sys/kernel/debug/tegra_thermal/temp_tj",
            "/sys/class/hwmon/hwmon1/device/soc_temp_input",
            "/sys/class/hwmon/hwmon2/device/soc_temp_input",
            "/sys/devices/platform/s5p-tmu/curr_temp"
    };
    /**
     * Last value computed by a task, shared across the process; it stays 0 until a task sets it.
     */
    public static int currentTemperature;

    /**
     * Each call starts a new task. The callback runs only when that task produced a result.
     */
    public static void load(Context context, TemperatureCallback callback) {
        TemperatureLoadTask task = new TemperatureLoadTask(context);
        task.callback = callback;
        task.execute();
    }

    public interface TemperatureCallback {
        void onTemperatureLoaded(TemperatureResult res);
    }

    private static final class TemperatureLoadTask extends BackgroundTask<TemperatureResult> {

        TemperatureCallback callback;
        /**
         * Set as a side effect by scanThermalZones and findTemperatureFromPaths, then read right
         * afterwards by doInBackground. Because it is static, all tasks share it.
         */
        private static String savedPath;
        private Context context;

        public TemperatureLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected TemperatureResult doInBackground() {
            TemperatureResult result = null;
            try {
                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
                String path = sPref.getString("cpu_temp_file_path", "");
                // A stored path is reused as long as the file still exists. Its reading is taken
                // without the 20–100 range check that fresh scans must pass.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    currentTemperature = readTemperature(path);
                    result = createResult(currentTemperature);
                } else {
                    int temperature = scanThermalZones("/sys/class/thermal/",
                            "thermal_zone", "type", "temp");
                    // The open 20–100 window rejects 0, which means no sensor was found, and
                    // implausible readings before their path is remembered.
                    if (temperature > 20 && temperature < 100) {
                        saveTemperaturePath(context, savedPath);
                        currentTemperature = temperature;
                        result = createResult(currentTemperature);
                    } else {
                        // The hwmon pass looks for directories starting with hwmon, reading "name"
                        // for the sensor type and temp1_input for the value.
                        temperature = scanThermalZones("/sys/class/hwmon/",
                                "hwmon", "name", "temp1_input");
                        if (temperature > 20 && temperature < 100) {
                            saveTemperaturePath(context, savedPath);
                            currentTemperature = temperature;
                            result = createResult(currentTemperature);
                        } else {
                            temperature = findTemperatureFromPaths();
                            if (temperature > 20 && temperature < 100) {
                                saveTemperaturePath(context, savedPath);
                                currentTemperature = temperature;
                                result = createResult(currentTemperature);
                            } else {
                                // No sensor found: estimate from the battery temperature
                                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                                Intent batteryStatus = context.registerReceiver(null, ifilter);
                                // EXTRA_TEMPERATURE is in tenths of a degree, so 312 becomes 31.
                                int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                                int bat = (int) (((float) temp) / 10);
                                // The battery reading is raised by a step that grows with it: 31
                                // becomes 41, 40 becomes 55, and 46 becomes 66.
                                if (bat < 35) {
                                    bat = bat + 10;
                                } else if (bat < 45) {
                                    bat = bat + 15;
                                } else {
                                    bat = bat + 20;
                                }
                                currentTemperature = bat;
                                result = createResult(currentTemperature);
                            }
                        }
                    }
                }
            } catch (Exception e) {}
            // Null when an exception interrupted the search, in which case onPostExecute does not
            // call back.
            return result;
        }

        @Override
        protected final void onPostExecute(TemperatureResult result) {
            if (callback != null && result != null) {
                callback.onTemperatureLoaded(result);
            }
        }

        private static TemperatureResult createResult(final int currentTemperature) {
            final TemperatureResult result = new TemperatureResult();
            result.temperature = currentTemperature;
            return result;
        }

        private static void saveTemperaturePath(Context context, String currentFilePath) {
            // commit writes synchronously, so the path is stored before doInBackground returns its
            // result.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("cpu_temp_file_path", currentFilePath).commit();
        }
    }

    /**
     * Returns the first reading below 100, after doubling values under 20 (15 becomes 30), and
     * records its path in savedPath. A return of 0 means no path gave such a reading. A file that
     * cannot be opened only moves the loop on to the next path.
     */
    public static int findTemperatureFromPaths() {
        for (final String path : TEMP_PATHS) {
            try {
                String temperatureData = readFirstLine(path);
                if (isNumeric(temperatureData)) {
                    int temp = Integer.parseInt(temperatureData.trim());
                    if (temp < 20) {
                        temp *= 2;
                    }
                    if (temp < 100) {
                        TemperatureLoadTask.savedPath = path;
                        return temp;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reads one file and normalizes the value. It returns 0 for a missing, empty, non-numeric or
     * unreadable file.
     */
    public static int readTemperature(String path) {
        int temperatureValue = 0;
        try {
            String temperatureData = readFirstLine(path);
            if (isNumeric(temperatureData)) {
                temperatureValue = Integer.parseInt(temperatureData.trim());
                temperatureValue = normalizeTemperature(temperatureValue);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temperatureValue;
    }

    /**
     * Walks the directories under parentPath whose names start with thermalZoneDir, in sorted name
     * order, so thermal_zone10 comes before thermal_zone2. It returns the normalized reading of
     * the first directory whose type file names an accepted sensor and whose temperature file
     * holds digits. A return of 0 means none matched.
     */
    public static int scanThermalZones(String parentPath, String thermalZoneDir, String typeName, String tempName) {
        int temperatureValue = 0;
        File file = new File(parentPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return temperatureValue;
            }
            Arrays.sort(files);
            for (File f : files) {
                if (f.exists() && f.isDirectory() && f.getName().startsWith(thermalZoneDir)) {
                    File thermalZoneTypeFile = new File(f, typeName);
                    if (thermalZoneTypeFile.exists()) {
                        String type = null;
                        try {
                            type = readFirstLine(thermalZoneTypeFile.getAbsolutePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Rejects a sensor whose type equals one of the listed names, ignoring
                        // case, or contains the lower-case text battery or max77854-fuelgauge. An
                        // empty or unreadable type is rejected as well.
                        boolean isValidSensor = (!TextUtils.isEmpty(type) && !type.equalsIgnoreCase("battery\n")
                                && !type.equalsIgnoreCase("battery") && !type.equalsIgnoreCase("bms\n")
                                && !type.equalsIgnoreCase("bms") && !type.equalsIgnoreCase("ti-charger\n")
                                && !type.equalsIgnoreCase("ti-charger") && !type.equalsIgnoreCase("ti-bms\n")
                                && !type.equalsIgnoreCase("ti-bms") && !type.equalsIgnoreCase("mtktswmt\n")
                                && !type.equalsIgnoreCase("mtktswmt") && !type.equalsIgnoreCase("mtktspmic\n")
                                && !type.equalsIgnoreCase("mtktspmic") && !type.equalsIgnoreCase("mtktsabb\n")
                                && !type.equalsIgnoreCase("mtktsabb")
                                && !type.equalsIgnoreCase("mtktsbattery\n")
                                && !type.equalsIgnoreCase("mtktsbattery")
                                && !type.equalsIgnoreCase("mtktsbuck\n")
                                && !type.equalsIgnoreCase("mtktsbuck")
                                && !type.equalsIgnoreCase("mtktsAP\n")
                                && !type.equalsIgnoreCase("mtktsAP")
                                && !type.equalsIgnoreCase("GPU-therm\n")
                                && !type.equalsIgnoreCase("GPU-therm")
                                && !type.equalsIgnoreCase("MEM-therm\n")
                                && !type.equalsIgnoreCase("MEM-therm")
                                && !type.equalsIgnoreCase("PLL-therm\n")
                                && !type.equalsIgnoreCase("PLL-therm")
                                && !type.equalsIgnoreCase("Tboard-therm\n")
                                && !type.equalsIgnoreCase("Tboard-therm")
                                && !type.equalsIgnoreCase("Tboard_tegra\n")
                                && !type.equalsIgnoreCase("Tboard_tegra")
                                && !type.equalsIgnoreCase("Tdiode_tegra\n")
                                && !type.equalsIgnoreCase("Tdiode_tegra")
                                && !type.equalsIgnoreCase("therm_est\n")
                                && !type.equalsIgnoreCase("therm_est")
                                && !type.equalsIgnoreCase("emmc_therm\n")
                                && !type.equalsIgnoreCase("emmc_therm")
                                && !type.equalsIgnoreCase("pm8\n")
                                && !type.equalsIgnoreCase("pm8")
                                && !type.equalsIgnoreCase("pa_therm\n")
                                && !type.equalsIgnoreCase("pa_therm")
                                && !type.equalsIgnoreCase("chg_therm\n")
                                && !type.equalsIgnoreCase("chg_therm")
                                && !type.equalsIgnoreCase("wchg_therm\n")
                                && !type.equalsIgnoreCase("wchg_therm")
                                && !type.equalsIgnoreCase("ddr\n")
                                && !type.equalsIgnoreCase("ddr")
                                && !type.contains("battery\n")
                                && !type.contains("battery")
                                && !type.contains("max77854-fuelgauge\n")
                                && !type.contains("max77854-fuelgauge")
                        );
                        if (isValidSensor) {
                            File thermalZoneTempFile = new File(f, tempName);
                            if (thermalZoneTempFile.exists()) {
                                try {
                                    String temperatureData = readFirstLine(thermalZoneTempFile.getAbsolutePath());
                                    if (isNumeric(temperatureData)) {
                                        temperatureValue = Integer.parseInt(temperatureData.trim());
                                        temperatureValue = normalizeTemperature(temperatureValue);
                                        // getPath keeps the path as built from parentPath, and
                                        // that is the form stored for later runs.
                                        TemperatureLoadTask.savedPath = thermalZoneTempFile.getPath();
                                        break;
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return temperatureValue;
    }

    /**
     * Divides by 10 until the value is 100 or less, then multiplies by 20 if it fell below 20.
     * Values of 100 or less pass through unchanged. Example: 45000 goes to 4500, then 450, then
     * 45.
     */
    private static int normalizeTemperature(int temp) {
        if (temp > 100) {
            while (temp > 100) {
                temp = temp / 10;
            }
            if (temp < 20) {
                temp = temp * 20;
            }
        }
        return temp;
    }

    private static boolean isNumeric(String str) {
        // Accepts digits only, so negative or decimal readings are rejected, and null or empty
        // input returns false.
        return !TextUtils.isEmpty(str) && str.matches("^[0-9]*$");
    }

    /**
     * Returns the first line without its line terminator, or null if the file is empty or a read
     * error occurs. A file that cannot be opened is thrown to the caller as FileNotFoundException.
     */
    private static String readFirstLine(String name) throws FileNotFoundException {
        String line = null;
        FileInputStream fis = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            File file = new File(name);
            fis = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fis);
            reader = new BufferedReader(inputStreamReader);
            line = reader.readLine();
            reader.close();
            inputStreamReader.close();
            fis.close();
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            line = null;
        } finally {
            try {
                if (fis != null) {
                    // Closing in finally releases the stream even when readLine fails before the
                    // normal closes run.
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return line;
    }

    public static final class TemperatureResult {
        public int temperature;
        String source = null;
    }
}
