/*
 * Checks the result page that BoostFinishActivity shows after each tool, one caller at a time.
 * check() builds the page from a PAGE_FROM tag and an amount, then advances the main looper ten
 * seconds so the animations finish. It compares the title, the amount text (null when hidden), the
 * tip and the entry titles joined by commas. Last, it clicks one entry and expects that entry's
 * tool to start and the page to finish.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BearSMg;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.animal.HorseJC;

import com.fw.basemodules.utils.ConnectivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Result page: title, amount and entries to the other tools for each caller; an entry opens its tool. */
@RunWith(RobolectricTestRunner.class)
public class BoostFinishActivityTest {

    /** Opens the page as the caller does, lets its animations run, checks what it shows, then taps one entry. */
    private static void check(String pageFrom, long amount, String title, String size, String tip,
                              String entries, int click, Class<?> opens) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoostFinishActivity.class)
                .putExtra("TOTAL_BOOSTED_MEMORY", amount).putExtra("PAGE_FROM", pageFrom);
        BoostFinishActivity page = Robolectric.buildActivity(BoostFinishActivity.class, intent).setup().get();
        // Ten seconds of looper time lets the timed animations finish, so the final texts and the
        // list are in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(title, page.getTitle().toString());
        TextView sizeText = page.findViewById(R.id.clean_files_size);
        // pageFrom is the assertion message, so a failure names the caller whose page differs.
        assertEquals(pageFrom, size, sizeText.getVisibility() == View.VISIBLE ? sizeText.getText().toString() : null);
        assertEquals(pageFrom, tip, ((TextView) page.findViewById(R.id.clean_complete_tip)).getText().toString());
        ListView list = page.findViewById(R.id.clean_complete_lv);
        // The list has header views, so entries are read from the wrapped adapter, where position
        // 0 is the first entry.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.entry_title)).getText().toString());
        }
        assertEquals(pageFrom, entries, String.join(", ", titles));

        // click indexes the wrapped adapter; for example, 2 on the home page is Junk Clean, which
        // is expected to start HorseJC.
        adapter.getView(click, null, list).findViewById(R.id.entry_action).performClick();
        assertEquals(pageFrom, opens.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Starting a tool also finishes the result page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void eachCallerGetsItsTitleAmountAndEntries() {
        // The charge lock screen is off (the SDK's settings outlive a test), so Smart Charging is offered.
        ConnectivityUtils.setChargeLockScreenEnabled(RuntimeEnvironment.getApplication(), false);
        // 3 << 20 is 3,145,728 bytes, shown as 3.0 MB; the cooler passes 0 and expects the amount
        // hidden, and the notification cleaner's 7 is shown as a count.
        check("PAGE_HOME", 3 << 20, "Phone Boost", "3.0 MB", "Memory released",
                "Smart Charging, Ignore List, Junk Clean", 2, HorseJC.class);
        check("PAGE_BOOST", 3 << 20, "Phone Boost", "3.0 MB", "Memory released",
                "Smart Charging, Ignore List, Junk Clean", 1, BearSMg.class);
        check("PAGE_CLEAN", 5 << 20, "Junk Clean", "5.0 MB", "Memory released",
                "Smart Charging, Large files, Phone Boost", 2, HorseBt.class);
        check("PAGE_COOLER", 0, "CPU Cooler", null, "The CPU has cooled down",
                "Smart Charging, Junk Clean, Phone Boost", 2, HorseBt.class);
        check("PAGE_NOTIFICATION_CLEAN", 7, "Notification Cleaner", "7 notifications", "Cleaned",
                "Smart Charging, Junk Clean, Phone Boost", 1, HorseJC.class);
    }
}
