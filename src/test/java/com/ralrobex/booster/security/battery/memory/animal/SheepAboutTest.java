/*
 * Checks that the settings screen's about item opens SheepAbout, that the page shows its version
 * string, and that its feedback item starts a chooser wrapping a mail intent addressed to support.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About page, opened from settings: version and the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class SheepAboutTest {

    @Test
    public void aboutShowsVersionAndFeedbackWritesMailToSupport() {
        SheepSet settings = Robolectric.buildActivity(SheepSet.class).setup().get();
        settings.findViewById(R.id.about_us_item).performClick();
        // getNextStartedActivity pops the intent the click recorded without launching anything, so
        // the test builds the about page itself from that intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SheepAbout.class.getName(), next.getComponent().getClassName());

        SheepAbout about = Robolectric.buildActivity(SheepAbout.class, next).setup().get();
        assertEquals("Version 1.6.8.1", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.feedback).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT, so the remaining checks look
        // at that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is compared in the encoded form that getDataString returns.
        assertEquals("mailto:support%40mail.example", mail.getDataString());
        // Only the start of the subject is fixed; the text after the parenthesis is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback on Phone Booster("));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(about.getPackageName()));
    }
}
