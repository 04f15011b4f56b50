/*
 * Tests that Ani starts the intent passed in its target_intent extra only on its second resume,
 * and not on the first. The controller is set up once, then paused and resumed, after which the
 * target must be started and Ani must be finishing.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AniTest {

    @Test
    public void launchesTargetOnSecondResumeOnly() {
        // A custom action identifies the target, so the started intent can be matched by
        // getAction.
        Intent target = new Intent("bcapp.test.TARGET");
        ActivityController<Ani> controller = Robolectric.buildActivity(Ani.class,
                new Intent().putExtra("target_intent", target)).setup();
        Ani ani = controller.get();
        assertNull(shadowOf(ani).getNextStartedActivity());

        // The pause and resume that follow setup give the activity its second onResume, which is
        // the one that launches the target.
        controller.pause().resume();
        assertEquals("bcapp.test.TARGET", shadowOf(ani).getNextStartedActivity().getAction());
        assertTrue(ani.isFinishing());
    }
}
