/*
 * Finds where removable storage is mounted and how much of a volume is used.
 * getExternalStorageDirs runs only when hasSdCardSlot finds an SD-type block device; it then
 * gathers candidate paths from the app's external files dirs (getVolumePaths with getMountRoot),
 * from the output of the "mount" command (readMountPaths) and from sysfs matched against
 * /proc/self/mountinfo (findSdCardPath). It drops the primary storage path and keeps only
 * readable, visible directories. getStorageInfo is separate and reports the byte totals for any
 * one path.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StorageUtils {
    /**
     * Result of getStorageInfo; type is always 0 because the only constructor sets nothing else.
     */
    public static final class StorageInfo {
        public long usedBytes;
        public long totalBytes;
        public final String path;
        public final int type;

        private StorageInfo(String path) {
            this.path = path;
            this.type = 0;
        }
    }

    /**
     * Returns null for a null or empty path, or when StatFs fails, for example on a path that does
     * not exist. Example: block size 4096, 1000 blocks, 250 available gives totalBytes 4,096,000
     * and usedBytes 3,072,000.
     */
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo result = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                StorageInfo info = new StorageInfo(path);
                final StatFs statFs = new StatFs(path);
                final long blockSize = statFs.getBlockSize();
                final long totalBlocks = statFs.getBlockCount();
                final long freeBlocks = statFs.getAvailableBlocks();
                info.totalBytes = totalBlocks * blockSize;
                // Used is counted against available blocks, so blocks kept back from apps count as
                // used.
                info.usedBytes = (totalBlocks - freeBlocks) * blockSize;
                result = info;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * String.matches must match the whole name, so "mmcblk\\d$" accepts mmcblk0 but not mmcblk0p1
     * or mmcblk10.
     */
    static final class RegexFileFilter implements FilenameFilter {
        public RegexFileFilter(String pattern) {
            this.pattern = pattern;
        }

        private final String pattern;

        @Override
        public final boolean accept(File dir, String name) {
            return name.matches(pattern);
        }
    }

    /**
     * True as soon as one mmcblkN device has a device/scr entry. It is false when the directory
     * can't be listed or anything throws.
     */
    public static boolean hasSdCardSlot() {
        boolean result = false;
        try {
            final File[] files = new File("/sys/class/block/").listFiles(new RegexFileFilter("mmcblk\\d$"));
            if (files != null) {
                final int length = files.length;
                int index = 0;
                while (true) {
                    if (index < length) {
                        final File iter = files[index];
                        if (new File(iter, "device/scr").exists()) {
                            result = true;
                            break;
                        } else {
                            index++;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Returns an empty set when no SD slot is found. The set removes duplicates that several
     * sources report.
     */
    public static Set<String> getExternalStorageDirs(Context context) {
        final Set<String> dirs = new HashSet<String>();
        if (hasSdCardSlot()) {
            final List<String> allSd = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final List<String> mountPaths = getVolumePaths(context);
                if (mountPaths != null) {
                    allSd.addAll(mountPaths);
                }
            }
            allSd.addAll(readMountPaths());
            try {
                final String sdCard = findSdCardPath();
                if (!TextUtils.isEmpty(sdCard)) {
                    allSd.add(sdCard);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            final String primary = android.os.Environment.getExternalStorageDirectory().getPath();
            for (String dir : allSd) {
                // Besides equal paths, this drops any path that is a substring of the primary one.
                // For example, with primary /storage/emulated/0 the path /storage/emulated is
                // dropped.
                if (dir != null && !primary.equalsIgnoreCase(dir) && !primary.contains(dir)) {
                    final File file = new File(dir);
                    if (file.isDirectory() && file.exists() && file.canRead() && !file.isHidden()) {
                        dirs.add(dir);
                    }
                }
            }
        }
        return dirs;
    }

    /**
     * Takes the first mmcblkN with device/scr, then the first of its partitions (mmcblkNpM) in
     * listing order. It reads that partition's sysfs "dev" value, major:minor, and looks it up in
     * the third mountinfo field. It returns null at each step that finds nothing, and read errors
     * go to the caller.
     */
    private static String findSdCardPath() throws IOException {
        String mountPoint = null;
        final File blockDir = new File("/sys/class/block/");

        final File[] blocks = blockDir.listFiles(new RegexFileFilter("mmcblk\\d$"));
        final int blocksLength = blocks.length;
        String sdCard = null;
        for (int i = 0; i < blocksLength; i++) {
            final File block = blocks[i];
            Log.d("SDCARD", block.getAbsolutePath());
            final File scr = new File(block, "device/scr");
            if (scr.exists()) {
                sdCard = block.getName();
                Log.d("SDCARD", block.getName());
                break;
            }
        }
        if (sdCard == null) {
            return null;
        }
        final File[] subBlocks = blockDir.listFiles(new RegexFileFilter(sdCard + "p\\d+"));
        final int subBlocksLength = subBlocks.length;
        if (subBlocksLength <= 0) {
            return null;
        }
        Log.d("SDCARD", subBlocks[0].getAbsolutePath());
        final File dev = new File(subBlocks[0], "dev");
        String devContent = null;
        if (dev.exists()) {
            final FileInputStream fis = new FileInputStream(dev);
            final InputStreamReader isr = new InputStreamReader(fis);
            final BufferedReader br = new BufferedReader(isr);
            devContent = br.readLine();
            br.close();
        }
        Log.d("SDCARD", String.valueOf(devContent));
        if (devContent == null) {
            return null;
        }
        Log.d("SDCARD", devContent);

        final File mountInfo = new File("/proc/self/mountinfo");

        if (mountInfo.exists()) {
            final FileInputStream fis = new FileInputStream(mountInfo);
            final InputStreamReader isr = new InputStreamReader(fis);
            final BufferedReader br = new BufferedReader(isr);
            do {
                final String line = br.readLine();
                if (line == null) {
                    break;
                }
                // In mountinfo the third field is major:minor and the fifth is the mount point.
                final String[] pieces = line.split("\\s+");
                // The loop does not break on a match, so the last matching line wins. Mounts whose
                // path contains ".android_secure" or "asec" are skipped.
                if (pieces.length > 6 && pieces[2].trim().equalsIgnoreCase(devContent) && !pieces[4].contains(".android_secure") && !pieces[4].contains("asec")) {
                    mountPoint = pieces[4];
                    Log.d("SDCARD", pieces[4]);
                }
            } while (true);
            br.close();
        }
        return mountPoint;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static List<String> getVolumePaths(Context context) {
        List<String> mountPaths = null;
        File[] volumes = ContextCompat.getExternalFilesDirs(context, null);
        if (volumes != null && volumes.length != 0) {
            if (volumes.length == 1) {
                if (volumes[0] == null) {
                    return null;
                }
                final String state0 = EnvironmentCompat.getStorageState(volumes[0]);
                if (!android.os.Environment.MEDIA_MOUNTED.equals(state0)) {
                    return null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && android.os.Environment.isExternalStorageEmulated()) {
                    return null;
                }
            }
            mountPaths = new ArrayList<String>();
            if (volumes.length == 1) {
                mountPaths.add(getMountRoot(volumes[0]));
            }
            for (int i = 1; i < volumes.length; i++) {
                final File v = volumes[i];
                if (v != null) {
                    final String state = EnvironmentCompat.getStorageState(v);
                    if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                        mountPaths.add(getMountRoot(volumes[i]));
                    }
                }
            }
            if (mountPaths.isEmpty()) {
                mountPaths = null;
            }
        }
        return mountPaths;
    }

    /**
     * Turns an app-specific dir such as X/Android/data/pkg/files into its volume root by climbing
     * while the parent reports the same total space. The climb stops at the first parent on
     * another filesystem, for example the /storage above X.
     */
    private static String getMountRoot(File mountFile) {
        if (mountFile != null) {
            final long mountedStorageSize = mountFile.getTotalSpace();
            // walk up while the parent reports the same total space
            while (true) {
                final File parent = mountFile.getParentFile();
                if (parent == null) {
                    break;
                }

                if (parent.getTotalSpace() != mountedStorageSize) {
                    break;
                }

                // continue searching upwards for parent w/ the same
                // space as this object
                mountFile = parent;
            }
            return mountFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Keeps mount lines naming one of several known card labels. The second space-separated field
     * is taken as the mount point, e.g. "/mnt/extSdCard" from "src /mnt/extSdCard vfat ...". Any
     * failure returns the paths gathered so far.
     */
    private static List<String> readMountPaths() {
        final List<String> pathArray = new ArrayList<String>();
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("mount");
            final InputStream is = p.getInputStream();
            final InputStreamReader isr = new InputStreamReader(is);
            final BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                Log.d("SSS", line);
                if (line.contains("extSdCard") || line.contains("sdcard1") || line.contains("ext_card") || line.contains("MicroSD") || line.contains("emulated/1")) {
                    final String[] parts = line.split(" ");
                    final String path = parts[1];
                    final File f = new File(path);
                    if (f.isDirectory()) {
                        pathArray.add(path);
                    }

                }
            }
            isr.close();
        } catch (Exception e) {
        } finally {
            // also closes the process's streams when reading failed
            if (p != null) {
                p.destroy();
            }
        }
        return pathArray;
    }
}
