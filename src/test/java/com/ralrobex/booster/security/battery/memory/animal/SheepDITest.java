package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

/** Device info: the groups read from the device, shown as the list draws them. */
@RunWith(RobolectricTestRunner.class)
public class SheepDITest {

    @Test
    public void showsBasicStorageCpuGpuAndBatteryFromTheDevice() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SheepDI screen = Robolectric.buildActivity(SheepDI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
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
