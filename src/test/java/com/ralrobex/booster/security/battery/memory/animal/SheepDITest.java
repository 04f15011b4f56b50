/*
 * Drives the device-info screen under Robolectric and reads back what each RecyclerView row would
 * show. AsyncTask work is forced to run inline and the main looper is drained, so the list is
 * complete before it is read. Each position is bound into a fresh holder, and collect flattens the
 * row's texts into a pipe-separated string that the tests search for label and value pairs. The
 * second test checks that GPU names found on another thread reach the list only after the main
 * looper runs.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Device info: the groups read from the device, shown as the list draws them. */
@RunWith(RobolectricTestRunner.class)
public class SheepDITest {

    @Test
    public void showsBasicStorageCpuGpuAndBatteryFromTheDevice() {
        // The intent is sent sticky so the screen can read the battery state when it registers for
        // it. Level 45 of scale 100 gives 45%. The temperature extra is in tenths of a degree, so
        // 312 is 31.2°C, and 31.2 × 9/5 + 32 = 88.16°F; both are shown without decimals.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // Runs AsyncTask work on the calling thread, so the device data is gathered synchronously
        // during setup and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SheepDI screen = Robolectric.buildActivity(SheepDI.class).setup().get();
        // Drains posted work such as task results, so the adapter holds every group before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position covers every row, including rows the RecyclerView has
            // not laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
            collect(holder.itemView, shown);
        }
        titles.remove("CPU"); // listed only where the device reports its CPU
        assertEquals("[Basic info, Storage, GPU, Battery]", titles.toString());
        String text = shown.toString();
        assertTrue(text, text.contains("|Model|" + Build.MODEL + "|"));
        assertTrue(text, text.contains("|RAM|Total: "));
        assertTrue(text, text.contains("|Battery level|45%|"));
        assertTrue(text, text.contains("|Temperature|31\u00b0C / 88\u00b0F|"));
    }

    @Test
    public void gpuNamesFromTheGlThreadReachTheListOnTheMainThread() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SheepDI screen = Robolectric.buildActivity(SheepDI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A dynamic proxy implements GL10, and each call answers by its first argument: "Test
        // vendor" for GL_VENDOR and "Test renderer" for anything else. This covers the glGetString
        // queries.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> args[0].equals(GL10.GL_VENDOR) ? "Test vendor" : "Test renderer");
        // The callback runs on a separate thread and is joined, so anything it hands to the main
        // thread is queued but has not run yet.
        Thread glThread = new Thread(() -> screen.onSurfaceCreated(gl, null));
        glThread.start();
        glThread.join();
        assertFalse(shown(screen).contains("Test vendor")); // the GL thread leaves the list alone
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs that queued work, and the vendor then appears as the OEM
        // value.
        assertTrue(shown(screen).contains("|OEM|Test vendor|"));
    }

    /**
     * Uses the same flattening as the first test. It rebinds on every call, so the result reflects
     * the adapter's current data.
     */
    private static String shown(SheepDI screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            collect(holder.itemView, shown);
        }
        return shown.toString();
    }

    /**
     * Appends '|' and the text for each TextView, and a closing '|' after a group's children. A
     * group holding TextViews "Model" and "X" yields "|Model|X|", which is the shape the contains
     * checks match. Views that are neither a TextView nor a group add nothing.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append('|').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
            out.append('|');
        }
    }
}
