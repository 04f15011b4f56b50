/*
 * Tests CarrotPt's new-pattern flow when it is opened with ACTION_OPEN and no pattern is stored.
 * Patterns are drawn as dot indices with LockerFixture.draw. A valid pattern needs at least four
 * dots and a matching second drawing, and a mismatch sends the user back to draw anew with nothing
 * saved.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import haibison.android.lockpattern.widget.LockPatternView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarrotPtTest {

    @Test
    public void newPatternNeedsFourDotsAndTheSameDrawingTwice() {
        CarrotPt screen = Robolectric.buildActivity(CarrotPt.class, new Intent(CarrotPt.ACTION_OPEN)).setup().get();
        LockPatternView grid = screen.findViewById(R.id.alp_42447968_view_lock_pattern);
        TextView info = screen.findViewById(R.id.alp_42447968_textview_info);
        TextView error = screen.findViewById(R.id.error_text);

        // Three dots are refused with an error and nothing moves on to confirmation.
        draw(grid, 0, 1, 2);
        assertEquals("Connect at least 4 dots", error.getText().toString());
        // Four dots are accepted, and the screen asks for the same drawing again.
        draw(grid, 0, 1, 2, 5);
        assertEquals(screen.getString(R.string.lock_pattern_confirm), info.getText().toString());
        // The second drawing ends on dot 4 instead of dot 5, so the flow resets to the first step,
        // saves nothing and keeps the screen open.
        draw(grid, 0, 1, 2, 4);
        assertEquals("The patterns did not match. Draw a new one.", error.getText().toString());
        assertEquals("Draw an unlock pattern", info.getText().toString());
        assertFalse(BoosterUtils.isAppLockPatternSet(RuntimeEnvironment.getApplication()));
        assertFalse(screen.isFinishing());
    }
}
