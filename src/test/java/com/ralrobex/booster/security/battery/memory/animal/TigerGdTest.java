/*
 * Checks where the notification-cleaner guide's go button leads, depending on whether
 * NotificationMonitorService is listed in the secure enabled_notification_listeners setting.
 * Without it, the guide sends the user to the system listener settings and leaves aggregation off.
 * With it, the guide enables aggregation, opens Tiger and finishes.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationMonitorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TigerGdTest {

    @Test
    public void withoutAccessGoSendsUserToNotificationAccessSettings() {
        TigerGd guide = Robolectric.buildActivity(TigerGd.class).setup().get();
        // NotificationManagerCompat keeps the last list it read while the setting is unset.
        Settings.Secure.putString(guide.getContentResolver(), "enabled_notification_listeners", "");
        guide.findViewById(R.id.btn_go).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", next.getAction());
        // Without access, aggregation stays off and the guide remains open.
        assertFalse(NotificationAggregator.isEnabled(guide));
        assertFalse(guide.isFinishing());
    }

    @Test
    public void withAccessGoTurnsCleanerOnAndOpensList() {
        TigerGd guide = Robolectric.buildActivity(TigerGd.class).setup().get();
        // Access is granted by listing the service's flattened component name in the setting.
        Settings.Secure.putString(guide.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(guide, NotificationMonitorService.class).flattenToString());
        guide.findViewById(R.id.btn_go).performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(Tiger.class.getName(), next.getComponent().getClassName());
        // Tiger receives the first-use extra set to true when it is opened from the guide.
        assertTrue(next.getBooleanExtra("first_time_use_notification_clean", false));
        assertTrue(NotificationAggregator.isEnabled(guide));
        assertTrue(guide.isFinishing());
    }
}
