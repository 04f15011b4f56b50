/*
 * Exercises the items of SheepSet and checks each lasting effect where the rest of the app reads
 * it: the launcher broadcast, the notification manager, PrefUtils, BoosterUtils, the cooler screen
 * and ConnectivityUtils. Settings screens are built through open, so a reopened screen shows
 * stored values rather than leftover view state. Values written earlier in a test stay visible to
 * activities built later in the same test, and the reminder and lock-screen tests rely on this.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.BoostShortCutActivity;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;
import com.fw.basemodules.utils.ConnectivityUtils;
import com.fw.basemodules.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Settings: shortcut, notification bar, reminders, temperature unit and lock screen. */
@RunWith(RobolectricTestRunner.class)
public class SheepSetTest {

    private static SheepSet open() {
        return Robolectric.buildActivity(SheepSet.class).setup().get();
    }

    @Test
    public void oneTapBoostAsksLauncherForBoostShortcut() {
        SheepSet settings = open();
        settings.findViewById(R.id.one_tap_boost_button).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Takes the last broadcast sent, which is the one the click produced.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BoostShortCutActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void notificationBarSwitchPostsAndCancelsTheBar() {
        SheepSet settings = open();
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        CheckBox toggle = settings.findViewById(R.id.notification_toggle_checkbox);

        toggle.performClick();
        // The bar is posted under id 1002. The same click also stores the enabled flag that
        // BoosterUtils reports.
        assertNotNull(shadowOf(nm).getNotification(1002));
        assertTrue(BoosterUtils.isNotifyEnabled(settings));

        toggle.performClick();
        assertNull(shadowOf(nm).getNotification(1002));
        assertFalse(BoosterUtils.isNotifyEnabled(settings));
    }

    @Test
    public void reminderSwitchesOffAreKeptForTheReminders() {
        PrefUtils prefs = PrefUtils.getInstance(RuntimeEnvironment.getApplication());
        // Both reminders are stored as on first, so the switches start checked and unchecking them
        // actually fires their listeners.
        prefs.putBoolean("PRO_MESSAGE_ST", true);
        prefs.putBoolean("MEM_MESSAGE_ST", true);
        SheepSet settings = open();

        ((SwitchCompat) settings.findViewById(R.id.boost_reminder_switcher)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.junk_reminder_switcher)).setChecked(false);
        assertFalse(prefs.getBoolean("PRO_MESSAGE_ST", true));
        assertFalse(prefs.getBoolean("MEM_MESSAGE_ST", true));
        // Switching a reminder off also stores a time greater than zero under its matching close
        // key.
        assertTrue(prefs.getLong("PRO_FC_CLO_LT", 0) > 0);
        assertTrue(prefs.getLong("MEM_FC_CLO_LT", 0) > 0);

        // A fresh screen reads the stored flags, so both switches come up off.
        SheepSet reopened = open();
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.boost_reminder_switcher)).isChecked());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.junk_reminder_switcher)).isChecked());
    }

    @Test
    public void fahrenheitChosenInSettingsIsShownByTheCooler() {
        SheepSet settings = open();
        settings.findViewById(R.id.temp_unit_switch_layout).performClick();
        // One click moves the unit from 0 to 1, and the second click at the end moves it back to
        // 0.
        assertEquals(1, BoosterUtils.getCpuTempUnit(settings));

        // Sets a fixed reading of 40°C for the cooler. 40 × 9/5 + 32 = 104, shown with the
        // Fahrenheit sign.
        TemperatureReader.currentTemperature = 40;
        HorseCC cooler = Robolectric.buildActivity(HorseCC.class).setup().get();
        assertEquals("104\u2109", ((TextView) cooler.findViewById(R.id.cooler_temperature)).getText().toString());

        settings.findViewById(R.id.temp_unit_switch_layout).performClick();
        assertEquals(0, BoosterUtils.getCpuTempUnit(settings));
    }

    @Test
    public void lockScreenItemStaysOnceEnabledAndItsSwitchTurnsItOff() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityUtils.setLockScreenEnabled(app, false);
        // With the lock screen off, the item is hidden from the start.
        assertEquals(View.GONE, open().findViewById(R.id.lock_screen_item).getVisibility());

        ConnectivityUtils.setLockScreenEnabled(app, true);
        SheepSet settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lock_screen_item).getVisibility());
        CheckBox lock = settings.findViewById(R.id.lock_checkbox);
        // The checkbox mirrors the stored setting, so it starts checked.
        assertTrue(lock.isChecked());
        lock.performClick();
        assertFalse(ConnectivityUtils.isLockScreenEnabled(app));

        // A fresh screen still shows the item even though the setting is now off.
        assertEquals(View.VISIBLE, open().findViewById(R.id.lock_screen_item).getVisibility());
    }
}
