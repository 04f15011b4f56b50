/*
 * Tests CarrotSt's lock settings. Changing the pattern opens CarrotPt with ACTION_CHANGE_PATTERN,
 * which asks for the old pattern, then asks for a new one twice, after which only the new one
 * passes ACTION_VERIFY_PATTERN. The relock-delay dialog and the hide-track switch write values
 * that BoosterUtils reads back.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.draw;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.makePattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import haibison.android.lockpattern.widget.LockPatternView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarrotStTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void changingPatternAsksForTheOldOneFirst() {
        // Stores 0-1-2-5 as the current pattern, so the change flow has an old pattern to ask for.
        makePattern(0, 1, 2, 5);
        CarrotSt settings = Robolectric.buildActivity(CarrotSt.class).setup().get();
        settings.findViewById(R.id.change_pattern_it).performClick();
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(CarrotPt.ACTION_CHANGE_PATTERN, change.getAction());

        CarrotPt screen = Robolectric.buildActivity(CarrotPt.class, change).setup().get();
        LockPatternView grid = screen.findViewById(R.id.alp_42447968_view_lock_pattern);
        TextView info = screen.findViewById(R.id.alp_42447968_textview_info);
        TextView error = screen.findViewById(R.id.error_text);
        // A wrong old pattern shows a visible error and stays on the verify step.
        draw(grid, 6, 7, 8, 5);
        assertEquals("Wrong pattern", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        // The correct old pattern moves the flow on to drawing a new pattern.
        draw(grid, 0, 1, 2, 5);
        assertEquals("Draw an unlock pattern", info.getText().toString());
        // The new pattern drawn twice is saved, shown by the toast, and the screen finishes.
        draw(grid, 6, 7, 8, 5);
        draw(grid, 6, 7, 8, 5);
        assertEquals("Pattern saved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The new pattern is the one asked for from now on.
        CarrotPt verify = Robolectric.buildActivity(CarrotPt.class,
                new Intent(CarrotPt.ACTION_VERIFY_PATTERN)).setup().get();
        LockPatternView verifyGrid = verify.findViewById(R.id.alp_42447968_view_lock_pattern);
        // The old pattern no longer passes verification, so the screen stays open. The new one
        // finishes it.
        draw(verifyGrid, 0, 1, 2, 5);
        assertFalse(verify.isFinishing());
        draw(verifyGrid, 6, 7, 8, 5);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void relockDelayAndHiddenTrackAreSaved() {
        CarrotSt settings = Robolectric.buildActivity(CarrotSt.class).setup().get();
        TextView delay = settings.findViewById(R.id.delay_relock_value);
        // A fresh application shows the default delay, "Until screen off".
        assertEquals("Until screen off", delay.getText().toString());

        settings.findViewById(R.id.delay_relock_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Choice index 3 is picked, and the positive button then applies it. The label "30s" and
        // the stored value 30 both follow from that index.
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button posted, before the label and the stored value are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30s", delay.getText().toString());
        assertEquals(30, BoosterUtils.getAppLockDelayTime(context));

        // Hide-track is off in a fresh application, and one switch click stores it as on.
        assertFalse(BoosterUtils.isAppLockHideTrack(context));
        settings.findViewById(R.id.hide_lock_switcher).performClick();
        assertTrue(BoosterUtils.isAppLockHideTrack(context));
    }
}
