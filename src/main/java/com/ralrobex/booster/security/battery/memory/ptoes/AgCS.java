package com.ralrobex.booster.security.battery.memory.ptoes;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.FoxLF;
import com.ralrobex.booster.security.battery.memory.bean.TreeNode;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Junk scan and clean service, bound by HorseJC. A scan fills four groups in this order: app caches
 * on external storage, gallery thumbnails, memory held by running processes and obsolete APK files.
 * Progress goes to the listener as each item is found; the clean deletes the checked files and kills
 * the checked processes.
 */
public class AgCS extends Service {

    public enum CleanPhase {
        IDLE, SCANNING, SCAN_COMPLETED, CLEANING, CLEAN_COMPLETED
    }

    /**
     * Progress and finished calls come from the scan's worker thread.
     */
    public interface JunkCleanListener {
        /** A new scan begins, before any progress: the screen goes back to its scanning state. */
        void onScanBegin();

        void onCacheProgress(TreeNode item, int progress);

        void onMemoryProgress(TreeNode item, int progress);

        void onThumbnailProgress(TreeNode item, int progress);

        void onApkProgress(TreeNode item, int progress);

        void onCacheFinished(TreeNode category);

        void onMemoryFinished(TreeNode category);

        void onThumbnailFinished(TreeNode category);

        void onApkFinished(TreeNode category);

        /** The scan is done: result is the root whose children are the four groups. */
        void onScanCompleted(TreeNode result);

        /** A clean task starts (true) or ends (false). */
        void onStateChanged(boolean cleaning);
    }

    public final class JunkCleanBinder extends Binder {
        public AgCS getService() {
            return AgCS.this;
        }
    }

    public JunkCleanListener listener;
    public CleanPhase phase = CleanPhase.IDLE;
    public TreeNode scanResult;
    public CleanTask cleanTask;
    private ScanTask scanTask;
    private final JunkCleanBinder binder = new JunkCleanBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopScan();
        listener = null;
        super.onDestroy();
    }

    public boolean isScanning() {
        return phase == CleanPhase.SCANNING;
    }

    public boolean isCleaning() {
        return phase == CleanPhase.CLEANING;
    }

    public void startScan() {
        stopScan();
        phase = CleanPhase.SCANNING;
        scanResult = null;
        if (listener != null) {
            listener.onScanBegin();
        }
        scanTask = new ScanTask(this);
        scanTask.execute(new Void[0]);
    }

    /**
     * What was found so far stays with the listener; the service keeps no partial result.
     */
    public void stopScan() {
        if (scanTask != null) {
            scanTask.active = false;
            scanTask.cancel(false);
            scanTask = null;
        }
        if (phase == CleanPhase.SCANNING) {
            phase = CleanPhase.IDLE;
        }
    }

    /**
     * Runs the four scans one after another. ProcessProgressListener is the listener it hands to
     * MemoryScanner.
     */
    static final class ScanTask extends AsyncTask<Void, Void, TreeNode> {
        final AgCS service;
        volatile boolean active = true;

        ScanTask(AgCS service) {
            this.service = service;
        }

        /**
         * The listener to report to, or null once this task was stopped or replaced.
         */
        private JunkCleanListener reportTo() {
            return active && service.isScanning() ? service.listener : null;
        }

        @Override
        protected TreeNode doInBackground(Void... params) {
            TreeNode root = new TreeNode(service, "root", TreeNode.ItemType.ROOT, 0, TreeNode.SelectMode.SCANNING, true);
            TreeNode cacheGroup = new TreeNode(service, service.getString(R.string.cache_junk), TreeNode.ItemType.CACHE, 0, TreeNode.SelectMode.SCANNING, true);
            TreeNode thumbnailGroup = new TreeNode(service, service.getString(R.string.gallery_thumbnails), TreeNode.ItemType.THUMBNAIL, 0, TreeNode.SelectMode.SCANNING, true);
            TreeNode memoryGroup = new TreeNode(service, service.getString(R.string.memory_junk), TreeNode.ItemType.MEMORY, 0, TreeNode.SelectMode.SCANNING, true);
            TreeNode apkGroup = new TreeNode(service, service.getString(R.string.obsolete_apks), TreeNode.ItemType.APK, 0, TreeNode.SelectMode.SCANNING, true);

            scanCaches(cacheGroup);
            JunkCleanListener listener = reportTo();
            if (listener != null) {
                listener.onCacheFinished(cacheGroup);
            }
            scanThumbnails(thumbnailGroup);
            listener = reportTo();
            if (listener != null) {
                listener.onThumbnailFinished(thumbnailGroup);
            }
            scanMemory(memoryGroup);
            listener = reportTo();
            if (listener != null) {
                listener.onMemoryFinished(memoryGroup);
            }
            scanApks(apkGroup);
            listener = reportTo();
            if (listener != null) {
                listener.onApkFinished(apkGroup);
            }

            root.addChild(cacheGroup);
            root.addChild(thumbnailGroup);
            root.addChild(memoryGroup);
            root.addChild(apkGroup);
            return root;
        }

        @Override
        protected void onPostExecute(TreeNode result) {
            if (!active) {
                return;
            }
            service.scanTask = null;
            service.scanResult = result;
            service.phase = CleanPhase.SCAN_COMPLETED;
            BoosterUtils.setLastScanTime(service, System.currentTimeMillis());
            BoosterUtils.saveScannedSizes(service, result.size,
                    result.findChildByType(TreeNode.ItemType.CACHE).size,
                    result.findChildByType(TreeNode.ItemType.MEMORY).size,
                    result.findChildByType(TreeNode.ItemType.THUMBNAIL).size);
            if (service.listener != null) {
                service.listener.onScanCompleted(result);
            }
        }

        /**
         * The cache folder each installed app keeps under Android/data on external storage.
         */
        private void scanCaches(TreeNode group) {
            List<ApplicationInfo> apps = service.getPackageManager().getInstalledApplications(0);
            File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
            final int count = apps.size();
            for (int i = 0; i < count && active; i++) {
                String packageName = apps.get(i).packageName;
                File cacheDir = new File(new File(dataDir, packageName), "cache");
                long size = getFileSize(cacheDir);
                if (size > 0) {
                    TreeNode item = new TreeNode(service, packageName, TreeNode.ItemType.CACHE, size, TreeNode.SelectMode.CHECKED, false);
                    item.summary = cacheDir.getPath();
                    group.addChild(item);
                    JunkCleanListener listener = reportTo();
                    if (listener != null) {
                        listener.onCacheProgress(item, (i + 1) * 100 / count);
                    }
                }
            }
        }

        /**
         * The files of the gallery's DCIM/.thumbnails folder.
         */
        private void scanThumbnails(TreeNode group) {
            File thumbnailDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
            File[] files = thumbnailDir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length && active; i++) {
                File file = files[i];
                if (file.isFile() && file.length() > 0) {
                    TreeNode item = new TreeNode(service, file.getName(), TreeNode.ItemType.THUMBNAIL, file.length(), TreeNode.SelectMode.CHECKED, false);
                    item.summary = file.getPath();
                    group.addChild(item);
                    JunkCleanListener listener = reportTo();
                    if (listener != null) {
                        listener.onThumbnailProgress(item, (i + 1) * 100 / files.length);
                    }
                }
            }
        }

        /**
         * ProcessProgressListener reports each process as it is measured; the group holds one item per
         * process with its summed memory.
         */
        private void scanMemory(TreeNode group) {
            HashMap<String, Long> processes = MemoryScanner.collectMemoryByProcess(service, new ProcessProgressListener(this));
            for (Map.Entry<String, Long> process : processes.entrySet()) {
                if (!active) {
                    return;
                }
                group.addChild(new TreeNode(service, process.getKey(), TreeNode.ItemType.MEMORY, process.getValue(), TreeNode.SelectMode.CHECKED, false));
            }
        }

        /**
         * Walks external storage; progress moves with each top-level entry walked.
         */
        private void scanApks(TreeNode group) {
            File[] entries = Environment.getExternalStorageDirectory().listFiles();
            if (entries == null) {
                return;
            }
            for (int i = 0; i < entries.length && active; i++) {
                findApks(entries[i], group, (i + 1) * 100 / entries.length);
            }
        }

        private void findApks(File file, TreeNode group, int progress) {
            if (!active || file.isHidden()) {
                return;
            }
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        findApks(child, group, progress);
                    }
                }
            } else if (file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                String label = getObsoleteApkLabel(file);
                if (label != null) {
                    TreeNode item = new TreeNode(service, label, TreeNode.ItemType.APK, file.length(), TreeNode.SelectMode.CHECKED, false);
                    item.summary = file.getPath();
                    group.addChild(item);
                    JunkCleanListener listener = reportTo();
                    if (listener != null) {
                        listener.onApkProgress(item, progress);
                    }
                }
            }
        }

        /**
         * An APK is obsolete when its app is installed at the same or a newer version, or when the
         * archive cannot be read (it cannot be installed). Returns the app's label (the file name
         * for an unreadable archive), or null when the APK is not obsolete.
         */
        private String getObsoleteApkLabel(File file) {
            PackageManager packageManager = service.getPackageManager();
            PackageInfo archiveInfo = null;
            try {
                archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), 0);
            } catch (Exception e) {
            }
            if (archiveInfo == null) {
                return file.getName();
            }
            try {
                PackageInfo installedInfo = packageManager.getPackageInfo(archiveInfo.packageName, 0);
                if (installedInfo.versionCode < archiveInfo.versionCode) {
                    return null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            String label = file.getName();
            if (archiveInfo.applicationInfo != null) {
                // The label is read from the archive itself.
                archiveInfo.applicationInfo.sourceDir = file.getPath();
                archiveInfo.applicationInfo.publicSourceDir = file.getPath();
                try {
                    label = archiveInfo.applicationInfo.loadLabel(packageManager).toString();
                } catch (Exception e) {
                }
            }
            return label;
        }

        /**
         * Turns each process reported by the memory scanner into a TreeNode for the service callback.
         */
        static final class ProcessProgressListener implements MemoryScanner.ProcessMemoryListener {
            final AgCS.ScanTask parent;

            ProcessProgressListener(AgCS.ScanTask scanTask) {
                this.parent = scanTask;
            }

            @Override
            public final void onProcessMemory(String appName, long cacheSize, int progress) {
                // The node is built even when the check below drops it. Progress is passed on unchanged.
                TreeNode treeNode = new TreeNode(this.parent.service, appName, TreeNode.ItemType.PROCESS, cacheSize, TreeNode.SelectMode.MODE_RESTORE, false);
                // Only report while the listener is set, this task is active and the service is still scanning
                if (this.parent.service.listener != null && this.parent.active && this.parent.service.isScanning()) {
                    this.parent.service.listener.onMemoryProgress(treeNode, progress);
                }
            }
        }
    }

    /**
     * Total bytes of a file, or of every file under a folder; 0 when it does not exist.
     */
    static long getFileSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Cleans every checked item of the given tree (the root whose children are the groups):
     * deletes cache folders, thumbnails and APK files, and kills the processes' packages.
     */
    public final class CleanTask extends AsyncTask<Void, Void, Void> {
        private final TreeNode target;

        public CleanTask(TreeNode target) {
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStateChanged(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashSet<String> packages = new HashSet<String>();
            final int groupCount = target == null ? 0 : target.getChildCount();
            for (int i = 0; i < groupCount; i++) {
                TreeNode group = target.getChild(i);
                if (group == null) {
                    continue;
                }
                final int itemCount = group.getChildCount();
                for (int j = 0; j < itemCount; j++) {
                    TreeNode item = group.getChild(j);
                    if (item == null || item.state == TreeNode.SelectMode.UNCHECKED) {
                        continue;
                    }
                    if (item.type == TreeNode.ItemType.MEMORY) {
                        // A process name is its package, with ":name" after it for a secondary process.
                        String processName = item.originalName;
                        int colonIndex = processName.indexOf(':');
                        packages.add(colonIndex < 0 ? processName : processName.substring(0, colonIndex));
                    } else if (item.summary != null) {
                        FoxLF.deleteFile(AgCS.this, item.summary);
                        if (item.type != TreeNode.ItemType.CACHE) {
                            BoosterUtils.scanMediaFile(item.summary, AgCS.this);
                        }
                    }
                }
            }
            MemoryScanner.killProcesses(AgCS.this, packages);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            cleanTask = null;
            scanResult = null;
            phase = CleanPhase.CLEAN_COMPLETED;
            if (listener != null) {
                listener.onStateChanged(false);
            }
        }
    }
}
