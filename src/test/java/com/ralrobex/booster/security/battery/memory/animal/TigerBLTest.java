/*
 * Tests TigerBL, the screen that switches notification aggregation and picks which apps are
 * intercepted. setUp enables aggregation and registers three packages, each in the package manager
 * and as a row in AppsProvider, but only Chat and Mail get a launcher activity. Tests open the
 * screen through open, which drains the main looper so the app list has loaded. They then check
 * how the switch affects the summary notification and the stored items, how the search filters the
 * list, and how taps write the intercept flag back to the provider.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.AggregateNotificationHelper;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationDismisser;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TigerBLTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Lets the screen's AsyncTask loading finish on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotificationAggregator.setEnabled(app, true);
        addApp("com.test.chat", "Chat", true);
        addApp("com.test.mail", "Mail", true);
        addApp("com.test.service", "Service", false);
    }

    /**
     * A package counts as launchable here only if it has an activity with a MAIN filter in the
     * LAUNCHER category. The provider row with APP_NAME and PACKAGE_NAME is added for every
     * package, launchable or not.
     */
    private void addApp(String pkg, String name, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        ContentValues values = new ContentValues();
        values.put("APP_NAME", name);
        values.put("PACKAGE_NAME", pkg);
        app.getContentResolver().insert(AppsProvider.CONTENT_URI, values);
    }

    private TigerBL open() {
        TigerBL settings = Robolectric.buildActivity(TigerBL.class).setup().get();
        // Drains posted work so the app list is filled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void switchingOffCancelsSummaryAndDismissesKeptNotifications() {
        // A kept notification for Chat is stored through NotificationDismisser, and the summary is
        // posted from it under id 301, so switching off has something to cancel and clear.
        NotificationItem item = new NotificationItem();
        item.key = NotificationItem.keyOf("com.test.chat", 1, null);
        item.packageName = "com.test.chat";
        NotificationDismisser.add(app, item);
        AggregateNotificationHelper.updateNotification(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(301));
        TigerBL settings = open();

        // One click turns aggregation off from its enabled state in setUp.
        settings.findViewById(R.id.notification_switch).performClick();

        assertFalse(NotificationAggregator.isEnabled(app));
        assertNull(shadowOf(nm).getNotification(301));
        // Turning off also empties the kept list and hides the settings container, and the status
        // text then shows the off string.
        assertTrue(NotificationDismisser.getNotifications(app).isEmpty());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_container).getVisibility());
        assertEquals(app.getString(R.string.notification_switch_status_off),
                ((TextView) settings.findViewById(R.id.switch_status_text)).getText().toString());
    }

    @Test
    public void listShowsLaunchableAppsAndSearchFiltersThem() {
        TigerBL settings = open();
        ListView list = (ListView) settings.findViewById(R.id.apps_list);
        // Service has no launcher activity, so only Chat and Mail are listed.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) settings.findViewById(R.id.search_input)).setText("MA");
        // "MA" matches only Mail, so matching ignores case. Typing also shows the clear button.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.clear_btn).getVisibility());

        settings.findViewById(R.id.clear_btn).performClick();
        // Clearing the box restores the full list of two.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void tappingAppChoosesItForInterception() {
        TigerBL settings = open();
        ListView list = (ListView) settings.findViewById(R.id.apps_list);
        // Row 0 is Chat. The first tap sets its flag to 1 and the second tap clears it to 0, so
        // each tap toggles the flag.
        shadowOf(list).performItemClick(0);
        assertEquals(1, interceptFlag("com.test.chat"));

        shadowOf(list).performItemClick(0);
        assertEquals(0, interceptFlag("com.test.chat"));
    }

    /**
     * Returns the APP_IS_INTERCEPT_NOTIFICATION value of the first provider row whose PACKAGE_NAME
     * matches. The try-with-resources block closes the cursor.
     */
    private int interceptFlag(String pkg) {
        try (Cursor cursor = app.getContentResolver().query(AppsProvider.CONTENT_URI,
                new String[]{"APP_IS_INTERCEPT_NOTIFICATION"}, "PACKAGE_NAME=?", new String[]{pkg}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
