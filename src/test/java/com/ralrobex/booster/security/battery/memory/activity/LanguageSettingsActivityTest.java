/*
 * Tests a language change as the user makes it. The test sets up Lion, opens SheepSet and follows
 * its language item to LanguageSettingsActivity, where the first row starts checked and the third
 * row, Deutsch, is picked. The pick is saved as "de" under language_locale in the "BC"
 * preferences, and SheepSet is reopened with CLEAR_TOP. Leaving that reopened screen finishes the
 * running Lion and starts a new one. A fresh Lion built under English device qualifiers must still
 * come up in German.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.Lion;
import com.ralrobex.booster.security.battery.memory.animal.SheepSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Language: a pick is applied and saved, settings reopen, the main screen restarts, and later screens keep it and show its text. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsActivityTest {

    @Test
    public void pickedLanguageRestartsTheAppInItAndIsKept() {
        ActivityController<Lion> main = Robolectric.buildActivity(Lion.class).setup();
        // Two seconds lets the main screen's delayed startup work run before settings is opened on
        // top of it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SheepSet settings = Robolectric.buildActivity(SheepSet.class).setup().get();
        settings.findViewById(R.id.language_item).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageSettingsActivity.class.getName(), open.getComponent().getClassName());

        LanguageSettingsActivity language = Robolectric.buildActivity(LanguageSettingsActivity.class, open).setup().get();
        // Idling lets the ListView lay out its rows, since getChildAt only returns rows that have
        // been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = language.findViewById(R.id.language_lv);
        // Row 0 is the one checked on entry, so it stands for the language currently in use.
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.language_selected)).isChecked());
        assertEquals("Deutsch", ((TextView) list.getChildAt(2).findViewById(R.id.language_name)).getText().toString());
        list.getChildAt(2).performClick();

        assertEquals("de", language.getSharedPreferences("BC", 0).getString("language_locale", null));
        assertTrue(language.isFinishing());
        Intent reopen = shadowOf(language).getNextStartedActivity();
        assertEquals(SheepSet.class.getName(), reopen.getComponent().getClassName());
        // CLEAR_TOP brings SheepSet back to the top of the task in place of a second copy stacked
        // above it.
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        SheepSet reopened = Robolectric.buildActivity(SheepSet.class, reopen).setup().get();
        shadowOf(reopened).clickMenuItem(android.R.id.home);
        assertTrue(reopened.isFinishing());
        // Leaving the reopened settings also finishes the Lion that was running and starts a new
        // Lion, so the whole app restarts in the new language.
        assertTrue(main.get().isFinishing());
        assertEquals(Lion.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.destroy();

        // The device language is set to English, so German text can only come from the saved
        // language_locale preference.
        RuntimeEnvironment.setQualifiers("en");
        ActivityController<Lion> restarted = Robolectric.buildActivity(Lion.class).setup();
        assertEquals("de", restarted.get().getResources().getConfiguration().locale.getLanguage());
        assertEquals("Beschleunigen", ((TextView) restarted.get().findViewById(R.id.boost_button)).getText().toString());
        restarted.destroy();
    }
}
