/*
 * Walks the first-launch guide. With the agreement cleared, the bottom area only shows a toast.
 * With it checked, the guide opens Lion and finishes. A second build of the guide in the same test
 * forwards straight to Lion and finishes, so the first pass must leave stored state that the guide
 * reads at start.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrobex.booster.security.battery.memory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's start: the guide on first launch, its agreement, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SheepGdTest {

    @Test
    public void startWithAgreementOpensMainScreen() {
        SheepGd guide = Robolectric.buildActivity(SheepGd.class).setup().get();
        assertFalse(guide.isFinishing());

        // The box starts checked, so one click clears it.
        guide.findViewById(R.id.checkbox).performClick(); // agreement unchecked
        guide.findViewById(R.id.bottom_layout).performClick();
        assertEquals(guide.getString(R.string.guide_btn_disable_toast), ShadowToast.getTextOfLatestToast());
        // Null means the click started no activity while the box was clear.
        assertNull(shadowOf(guide).getNextStartedActivity());

        guide.findViewById(R.id.checkbox).performClick(); // checked again
        guide.findViewById(R.id.bottom_layout).performClick();
        assertEquals(Lion.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The next launch skips the guide.
        SheepGd next = Robolectric.buildActivity(SheepGd.class).setup().get();
        // The second guide starts Lion during setup, without any click.
        Intent main = shadowOf(next).getNextStartedActivity();
        assertEquals(Lion.class.getName(), main.getComponent().getClassName());
        assertTrue(next.isFinishing());
        // Lion is built from the forwarded intent so the test checks the screen that intent
        // actually opens.
        Lion lion = Robolectric.buildActivity(Lion.class, main).setup().get();
        assertTrue(lion.findViewById(R.id.boost_button).isShown()); // the home fragment in the main screen
    }
}
