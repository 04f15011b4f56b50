/*
 * Gathers device information off the main thread into a list of groups and passes each finished
 * group to the page through publishProgress, so the page fills in step by step. onProgressUpdate
 * appends each group to the activity's infoItems, makes the recycler view visible and refreshes
 * the adapter. When the work is done, onPostExecute swaps in the complete list. The values come
 * from build constants, SystemInfo helpers, a sysfs file and the sticky battery broadcast.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.AppCategoryBean;
import com.ralrobex.booster.security.battery.memory.util.SystemInfo;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the device info groups BASIC, STORAGE, CPU (left out when no CPU data comes back), GPU and
 * BATTERY, and shows each group in infoItems as soon as it is ready.
 */
final class LoadInfoTask extends OmAsyncTask<Void, AppCategoryBean, List<AppCategoryBean>> {
    final DeviceInfoActivity activity;

    LoadInfoTask(DeviceInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates a group tagged with a key and a display title; its rows are added afterwards through
     * addItem.
     */
    private static AppCategoryBean newGroup(String key, String title) {
        AppCategoryBean group = new AppCategoryBean();
        group.key = key;
        group.title = title;
        return group;
    }

    /**
     * Each row keeps its label in label and the value it shows in the path field of CategoryItem.
     */
    private static void addItem(AppCategoryBean group, String label, String value) {
        AppCategoryBean.CategoryItem item = new AppCategoryBean.CategoryItem();
        item.label = label;
        item.path = value;
        group.children.add(item);
    }

    @Override
    protected List<AppCategoryBean> doInBackground(Void... params) {
        List<AppCategoryBean> groups = new ArrayList<AppCategoryBean>();
        Resources resources = activity.getResources();

        AppCategoryBean group = newGroup("BASIC", resources.getString(R.string.basic_info));
        addItem(group, resources.getString(R.string.brand), Build.BRAND);
        addItem(group, resources.getString(R.string.model), Build.MODEL);
        addItem(group, resources.getString(R.string.android), Build.VERSION.RELEASE);
        addItem(group, resources.getString(R.string.resolution), SystemInfo.getScreenResolution(activity));
        int[] cameras = SystemInfo.getCameraResolutions();
        addItem(group, resources.getString(R.string.camera), cameras[0] + " Mega Pixels/" + cameras[1] + " Mega Pixels");
        groups.add(group);
        // Publishing right after each group lets the page show it before the slower reads finish.
        publishProgress(group);

        group = SystemInfo.getStorageInfo(activity);
        groups.add(group);
        publishProgress(group);

        Map<String, String> cpuInfo = SystemInfo.getCpuInfo(activity);
        // A null or empty map drops the whole CPU group, so the list then holds four groups
        // instead of five.
        if (cpuInfo != null && !cpuInfo.isEmpty()) {
            group = newGroup("CPU", "CPU");
            addItem(group, "CPU " + resources.getString(R.string.model), cpuInfo.get("Hardware"));
            // "processor" is the index of the last core, so 7 means 8 cores
            addItem(group, resources.getString(R.string.cores), String.valueOf(Integer.valueOf(cpuInfo.get("processor")) + 1));
            // Example: a min_freq of 300 and a max_freq of 1800 are shown as "300 - 1800".
            addItem(group, resources.getString(R.string.clock_range), cpuInfo.get("min_freq") + " - " + cpuInfo.get("max_freq"));
            groups.add(group);
            publishProgress(group);
        }

        // The vendor and renderer rows stay first: updateGpuInfo fills them from the GL surface.
        group = newGroup("GPU", "GPU");
        addItem(group, "OEM", "??");
        addItem(group, resources.getString(R.string.version), "??");
        // An empty or missing reading shows N/A MHZ; otherwise the value is divided by 1,000,000
        // and labelled MHZ, so 450000000 shows as 450MHZ.
        String speed = SystemInfo.readFileContents("/sys/class/kgsl/kgsl-3d0/gpuclk");
        addItem(group, resources.getString(R.string.clock_speed),
                TextUtils.isEmpty(speed) ? "N/A MHZ" : (Long.valueOf(speed) / 1000000L + "MHZ"));
        groups.add(group);
        publishProgress(group);

        group = newGroup("BATTERY", resources.getString(R.string.battery));
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without leaving any receiver registered.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // If either extra is missing the level falls back to 50%; for example, level 45 on a scale
        // of 100 gives 45.0, shown as 45%.
        float percent = 50;
        if (level != -1 && scale != -1) {
            percent = (float) level / (float) scale * 100;
        }
        addItem(group, resources.getString(R.string.battery_level), (int) percent + "%");
        // the extra is in tenths of a degree Celsius
        float temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
        // Example: an extra of 315 gives 31.5 degrees, shown as 31°C / 88°F, because 31.5 × 1.8 +
        // 32 = 88.7 and both values are truncated.
        addItem(group, resources.getString(R.string.temperature),
                (int) temperature + "\u00b0C / " + (int) (temperature * 1.8f + 32) + "\u00b0F");
        groups.add(group);
        publishProgress(group);
        return groups;
    }

    @Override
    protected void onProgressUpdate(AppCategoryBean... values) {
        if (values != null && values.length > 0) {
            activity.infoItems.add(values[0]);
            if (activity.recyclerView.getVisibility() != View.VISIBLE) {
                activity.recyclerView.setVisibility(View.VISIBLE);
            }
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPostExecute(List<AppCategoryBean> groups) {
        if (groups != null && !groups.isEmpty()) {
            // the full list holds the groups already shown; the GL strings are applied again
            activity.infoItems = groups;
            activity.updateGpuInfo();
        }
    }
}
