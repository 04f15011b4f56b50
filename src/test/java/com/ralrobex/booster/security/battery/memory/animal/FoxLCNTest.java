/*
 * Tests the FoxLCN prompt against the stored charge-lock-screen flag, which @Before sets off. Each
 * case opens the prompt, presses a button and checks that the prompt finishes and what the flag
 * now reads.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.ralrobex.booster.security.battery.memory.R;
import com.fw.basemodules.utils.ConnectivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Charge lock-screen prompt: OK with the box checked turns the charge lock screen on. */
@RunWith(RobolectricTestRunner.class)
public class FoxLCNTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void lockScreenOff() {
        ConnectivityUtils.setChargeLockScreenEnabled(app, false);
    }

    @Test
    public void okWithBoxCheckedTurnsChargeLockScreenOn() {
        // The box starts checked, so pressing OK with no other action turns the flag on.
        FoxLCN prompt = Robolectric.buildActivity(FoxLCN.class).setup().get();
        prompt.findViewById(R.id.ok_btn).performClick();
        assertTrue(ConnectivityUtils.isLockScreenEnabled(app));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void closeOrOkWithBoxClearedLeavesItOff() {
        FoxLCN prompt = Robolectric.buildActivity(FoxLCN.class).setup().get();
        // Close finishes the prompt without changing the flag.
        prompt.findViewById(R.id.close_btn).performClick();
        assertTrue(prompt.isFinishing());
        assertFalse(ConnectivityUtils.isLockScreenEnabled(app));

        prompt = Robolectric.buildActivity(FoxLCN.class).setup().get();
        // Tapping the checkbox row clears the box, and its image switches to the normal
        // (unchecked) drawable.
        prompt.findViewById(R.id.checkbox_layout).performClick();
        ImageView box = prompt.findViewById(R.id.checkbox);
        assertEquals(R.drawable.ic_charge_guide_checkbox_normal, shadowOf(box.getDrawable()).getCreatedFromResId());
        // OK with the box cleared still finishes the prompt but leaves the flag off.
        prompt.findViewById(R.id.ok_btn).performClick();
        assertTrue(prompt.isFinishing());
        assertFalse(ConnectivityUtils.isLockScreenEnabled(app));
    }
}
