/*
 * Collects device facts for display: memory and storage totals, screen size, camera megapixels and
 * CPU details. Each static method works on its own. getCpuInfo caches frequencies across calls
 * through default shared preferences and uses readFileContents to read sysfs files. Most failures
 * are caught and logged, leaving zero or "0" defaults, or a null map from getCpuInfo.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.AppCategoryBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class SystemInfo {

    /**
     * Builds a "STORAGE" category whose children are a RAM entry, an internal storage entry and at
     * most one SD card entry. Each entry carries a two-line text with the localized total and free
     * labels.
     */
    public static AppCategoryBean getStorageInfo(Context context) {

        Resources res = context.getResources();

        AppCategoryBean root = new AppCategoryBean();
        root.key = "STORAGE";
        root.title = res.getString(R.string.storage);

        String total = res.getString(R.string.total) + ": ";
        String free = res.getString(R.string.free) + ": ";

        long ramTotal = MemoryScanner.getTotalMemory();
        long ramFree = MemoryScanner.getAvailableMemory(context);

        AppCategoryBean.CategoryItem ram = new AppCategoryBean.CategoryItem();
        ram.label = "RAM";
        ram.path = total + BoosterUtils.formatFileSize(ramTotal) + "\n"
                + free + BoosterUtils.formatFileSize(ramFree);

        root.children.add(ram);

        StorageUtils.StorageInfo innerStorage = StorageUtils.getStorageInfo(
                Environment.getExternalStorageDirectory().getAbsolutePath());
        long innerStorageTotal = innerStorage.totalBytes;
        // Free space is derived as total bytes minus used bytes.
        long innerStorageFree = innerStorage.totalBytes - innerStorage.usedBytes;

        AppCategoryBean.CategoryItem internal = new AppCategoryBean.CategoryItem();
        internal.label = res.getString(R.string.internal_storage);
        internal.path = total + BoosterUtils.formatFileSize(innerStorageTotal) + "\n"
                + free + BoosterUtils.formatFileSize(innerStorageFree);
        root.children.add(internal);

        // Only the first non-empty SD card directory is added; the break stops at one entry even
        // when several directories are reported.
        if (StorageUtils.hasSdCardSlot()) {
            Set<String> sdDirs = StorageUtils.getExternalStorageDirs(context);
            if (sdDirs.size() > 0) {
                for (String sdCardDirPath : sdDirs) {
                    if (!TextUtils.isEmpty(sdCardDirPath)) {

                        StorageUtils.StorageInfo sdCardStorage = StorageUtils.getStorageInfo(sdCardDirPath);
                        long sdCardStorageTotal = sdCardStorage.totalBytes;
                        long sdCardStorageFree = sdCardStorage.totalBytes - sdCardStorage.usedBytes;

                        AppCategoryBean.CategoryItem external = new AppCategoryBean.CategoryItem();
                        external.label = res.getString(R.string.sd_card);
                        external.path = total + BoosterUtils.formatFileSize(sdCardStorageTotal) + "\n"
                                + free + BoosterUtils.formatFileSize(sdCardStorageFree);
                        root.children.add(external);
                        break;
                    }
                }
            }
        }

        return root;
    }

    /**
     * Returns a "widthxheight" pixel string such as 1080x1920. An Activity on API 17 or later
     * gives the real display size through getRealSize. Other contexts, older versions, or a
     * missing method fall back to the resources' display metrics.
     */
    public static String getScreenResolution(Context context) {
        String ret;
        if (context == null || !(context instanceof Activity)) {
            ret = getDisplayMetricsSize(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            try {
                ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(point);
                ret = point.x + "x" + point.y;
            } catch (NoSuchMethodError e) {
                ret = getDisplayMetricsSize(context);
            }
        } else {
            ret = getDisplayMetricsSize(context);
        }
        return ret;
    }

    private static String getDisplayMetricsSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels
                + "x"
                + displayMetrics.heightPixels;
    }

    /**
     * Estimates megapixels for the back camera (index 0) and the front camera (index 1) from their
     * supported picture sizes. Any failure, such as a device without a second camera, leaves the
     * remaining entries at 0.
     */
    public static int[] getCameraResolutions() {
        int[] sizes = new int[2];
        try {
            //back camera
            Camera mCamera = Camera.open(0);
            List<Camera.Size> bsizeList = mCamera.getParameters().getSupportedPictureSizes();

            List<Integer> widthList = new ArrayList<>();
            List<Integer> heightList = new ArrayList<>();
            for (int i = 0; i < bsizeList.size(); i++) {
                Camera.Size size = bsizeList.get(i);
                widthList.add(size.width);
                heightList.add(size.height);
            }

            if (widthList.size() != 0 && heightList.size() != 0) {
                // The largest width and the largest height are taken separately. Example: 4000 and
                // 3000 give 12,000,000 / 1,024,000 = 11 by integer division, plus 1, so 12.
                int width = Collections.max(widthList);
                int height = Collections.max(heightList);
                sizes[0] = (width * height) / 1024000 + 1;

            }
            mCamera.release();

            // The lists are emptied so the front camera's sizes are not mixed with the back
            // camera's.
            widthList.clear();
            heightList.clear();

            //front camera
            Camera fCamera = Camera.open(1);
            List<Camera.Size> fsizeList = fCamera.getParameters().getSupportedPictureSizes();
            for (int i = 0; i < fsizeList.size(); i++) {
                Camera.Size size = fsizeList.get(i);
                widthList.add(size.width);
                heightList.add(size.height);
            }

            if (widthList.size() != 0 && heightList.size() != 0) {
                int width = Collections.max(widthList);
                int height = Collections.max(heightList);
                sizes[1] = (width * height) / 1024000 + 1;

            }
            fCamera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizes;
    }

    /**
     * Returns /proc/cpuinfo fields keyed by name, plus "min_freq" and "max_freq" strings such as
     * "1800MHZ". The frequencies are cached in default shared preferences under CPU_MIN_FREQ and
     * CPU_MAX_FREQ once a nonzero minimum has been read, so later calls skip sysfs.
     */
    public static Map<String, String> getCpuInfo(Context context) {
        Map<String, String> map = null;
        try {
            String min;
            String max;
            map = new HashMap<>();
            Scanner scanner = null;
            try {
                scanner = new Scanner(new File("/proc/cpuinfo"));
                String[] arr;
                while (scanner.hasNextLine()) {
                    // Only lines with a ": " separator are kept. Repeated keys overwrite earlier
                    // ones, so per-core keys end up holding the last core's values.
                    arr = scanner.nextLine().split(": ");
                    if (arr.length > 1) {
                        map.put(arr[0].trim(), arr[1].trim());
                    }
                }
                scanner.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            min = prefs.getString("CPU_MIN_FREQ", "0MHZ");
            max = prefs.getString("CPU_MAX_FREQ", "0MHZ");
            if (TextUtils.isEmpty(min) || "0MHZ".equals(min)) {
                // Each core writes its own "processor" line, so this is the highest core index,
                // for example 7 on an eight-core device. A missing key or a non-number throws
                // NumberFormatException, which makes the whole method return null.
                int processors = Integer.valueOf(map.get("processor"));
                String mins = "0";
                if (processors >= 0 && "0".equals(mins)) {
                    // Cores are tried from the highest index down until one gives a nonzero
                    // minimum. cpufreq reports kHz, so 1800000 becomes 1800MHZ.
                    for (int i = processors; i >= 0 && "0".equals(mins); i--) {
                        String mincpuinfo = String.format(Locale.US, "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_min_freq", i);
                        String maxcpuinfo = String.format(Locale.US, "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_max_freq", i);
                        mins = readFileContents(mincpuinfo);
                        String maxs = readFileContents(maxcpuinfo);
                        min = Long.valueOf(mins) / 1000 + "MHZ";
                        max = Long.valueOf(maxs) / 1000 + "MHZ";
                        // An unreadable core yields "0" from readFileContents, so the loop moves
                        // on. If every core reads "0", the "0MHZ" values are returned but never
                        // cached.
                        if (!"0".equals(mins)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("CPU_MIN_FREQ", min);
                            editor.putString("CPU_MAX_FREQ", max);
                            editor.apply();
                            break;
                        }
                    }
                }
            }
            map.put("min_freq", min);
            map.put("max_freq", max);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Joins every line of the file with no separator. Any IOException returns "0", which the
     * number parsing in getCpuInfo treats as zero.
     */
    public static String readFileContents(String filePath) {
        StringBuffer sbf = new StringBuffer();
        File file = new File(filePath);
        BufferedReader bfr;
        String line;
        String contents = "0";
        try {
            bfr = new BufferedReader(new FileReader(file));
            while ((line = bfr.readLine()) != null) {
                sbf.append(line);
            }
            bfr.close();
            contents = sbf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }


}
