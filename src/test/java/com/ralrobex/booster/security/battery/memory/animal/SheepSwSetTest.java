/*
 * Checks the swipe settings screen, which open builds with a "mode" extra. SwipePrefs must be
 * initialized before its preferences are seeded. The seeded values fix the starting state: swipe
 * off and trigger method 0. The first test toggles the switch against SwipeManager and compares
 * the panels row between modes 2 and 1. The second test picks a trigger method in the dialog, then
 * reopens the dialog to see the stored choice.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrobex.booster.security.battery.memory.R;
import com.fw.si.SwipeManager;
import com.fw.si.config.SwipePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Swipe settings: the launcher switch, the trigger method dialog and the panels row by mode. */
@RunWith(RobolectricTestRunner.class)
public class SheepSwSetTest {

    /**
     * Passes the mode as an int extra. Mode 2 shows the panels row and mode 1 hides it.
     */
    private static SheepSwSet open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheepSwSet.class).putExtra("mode", mode);
        return Robolectric.buildActivity(SheepSwSet.class, intent).setup().get();
    }

    @Test
    public void switchTurnsSwipeOnAndOffAndModeOneHidesPanels() {
        SwipePrefs.init(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the screen built next reads the seeded value.
        SwipePrefs.getInstance().preferences.edit().putBoolean("se_sh", false).commit();
        SheepSwSet screen = open(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panels_setting).getVisibility());
        SwitchCompat swipe = screen.findViewById(R.id.swipe_switcher);
        assertFalse(swipe.isChecked());
        swipe.performClick();
        // Each click flips the switch and the shared SwipeManager state along with it.
        assertTrue(SwipeManager.isEnabled());
        swipe.performClick();
        assertFalse(SwipeManager.isEnabled());

        assertEquals(View.GONE, open(1).findViewById(R.id.panels_setting).getVisibility());
    }

    @Test
    public void triggerMethodPickIsStoredAndShownNextTime() {
        SwipePrefs.init(RuntimeEnvironment.getApplication());
        SwipePrefs.getInstance().preferences.edit().putInt("trigger_method", 0).commit();
        SheepSwSet screen = open(2);
        screen.findViewById(R.id.trigger_method).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RadioButton) dialog.findViewById(R.id.trigger_method_right)).performClick();

        // Picking a radio button closes the dialog and stores the choice, which is 1 for the
        // right-hand option.
        assertFalse(dialog.isShowing());
        assertEquals(1, SwipePrefs.getInstance().preferences.getInt("trigger_method", 0));
        screen.findViewById(R.id.trigger_method).performClick();
        // Each click builds a new dialog, and that dialog preselects the stored method.
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.trigger_method_group);
        assertEquals(R.id.trigger_method_right, group.getCheckedRadioButtonId());
    }
}
