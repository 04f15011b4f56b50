/*
 * Drives LockService under Robolectric by pushing fake foreground usage events and then checking
 * the overlay views the service adds to the window manager. Each test registers Polls on the
 * default EventBus before building the service. That lets open() wait until the service's watcher
 * has posted a ForegroundAppEvent for the package just pushed; overlay() then picks the window
 * view whose context is the service. The relock delay preference, a LockSettingsChangedEvent and
 * the screen broadcasts decide whether an app that was already unlocked asks for its pattern
 * again. The lock tests end by unregistering Polls and destroying the service controller.
 */
package com.ralrobex.booster.security.battery.memory.appsmanager;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.addApp;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.draw;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.makePattern;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.c.LockSettingsChangedEvent;
import com.ralrobex.booster.security.battery.memory.c.ForegroundAppEvent;
import de.greenrobot.event.EventBus;
import haibison.android.lockpattern.widget.LockPatternView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    /**
     * Robolectric's application; addApp, the preferences, the broadcasts and the system services
     * in these tests all go through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty Polls.
     */
    private final Polls polls = new Polls();
    /**
     * Set once the controller has created the service; overlay() compares view contexts against
     * it, so it must be assigned before the first open().
     */
    private LockService service;

    /** Hears each foreground package the service's watcher reads. */
    public static final class Polls {
        /**
         * A copy-on-write list lets waitFor read the size and last element while onEvent appends
         * from whichever thread EventBus delivers on.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        /**
         * EventBus finds this public method by its onEvent name and its event type, so renaming it
         * silently stops every open() from finishing.
         */
        public void onEvent(ForegroundAppEvent event) {
            seen.add(event.packageName);
        }
    }

    @Test
    public void lockedAppAsksPatternAndStaysOpenForTheRelockDelay() throws Exception {
        // The first app is registered with different flag values from the second; the tests expect
        // the first to lock and the second never to show an overlay.
        addApp(context, "com.whatsapp", "WhatsApp", 1, true, false, true);
        addApp(context, "com.example.notes", "Notes", 1, false, false, false);
        // The stored pattern is cells 0, 1, 2 and 5; every correct draw in these tests must repeat
        // exactly this sequence.
        makePattern(0, 1, 2, 5);
        // A delay of 30 is what the unlock toast reads back as "30s".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_lock_delay_time", 30).commit();
        // Registered before the service starts, so the watcher's very first read is already
        // counted by open().
        EventBus.getDefault().register(polls);
        // startCommand(0, 1) passes flags 0 and start id 1, which runs the service's start path
        // after onCreate.
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        service = controller.get();

        View overlay = open("com.whatsapp");
        assertEquals("WhatsApp", ((TextView) overlay.findViewById(R.id.pattern_app_name)).getText().toString());
        LockPatternView grid = overlay.findViewById(R.id.alp_42447968_view_lock_pattern);
        TextView error = overlay.findViewById(R.id.error_text);
        // Cells 0, 3, 6, 7 differ from the stored 0, 1, 2, 5, so the overlay stays up and shows
        // its error text.
        draw(grid, 0, 3, 6, 7);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong pattern", error.getText().toString());
        draw(grid, 0, 1, 2, 5);
        // The correct pattern removes the overlay from the window manager, which is what overlay()
        // == null detects.
        waitFor(() -> overlay() == null);
        assertEquals("Unlocked. It locks again after 30s.", ShadowToast.getTextOfLatestToast());

        // Back within the delay: open. With the delay set to none (as the settings screen does it):
        // locked again on return, and Back leaves for the home screen.
        assertNull(open("com.example.notes"));
        // The notes app comes to the front first, so the locked app counts as newly reopened, and
        // it stays open because 30 s have not passed.
        assertNull(open("com.whatsapp"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("app_lock_delay_time", 0).commit();
        // Writing the preference alone is not enough; the event is what makes the running service
        // take up the new delay of 0.
        EventBus.getDefault().post(new LockSettingsChangedEvent());
        // Leaving for the unlocked app again makes the next open a fresh return, which with no
        // delay must lock.
        open("com.example.notes");
        View again = open("com.whatsapp");
        // Back on the overlay does not unlock; the service starts a home-screen intent and takes
        // the overlay down.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(service).getNextStartedActivity();
        // Only the first category is checked, and it must be the home category.
        assertEquals(Intent.CATEGORY_HOME, home.getCategories().iterator().next());
        assertNull(overlay());
        EventBus.getDefault().unregister(polls);
        controller.destroy();
    }

    @Test
    public void appOpenUntilScreenOffLocksAgainAfterScreenOn() throws Exception {
        // No delay preference is written here, and the expected toast is the "until the screen
        // turns off" one.
        addApp(context, "com.whatsapp", "WhatsApp", 1, true, false, true);
        addApp(context, "com.example.notes", "Notes", 1, false, false, false);
        makePattern(0, 1, 2, 5);
        EventBus.getDefault().register(polls);
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        service = controller.get();

        draw(open("com.whatsapp").findViewById(R.id.alp_42447968_view_lock_pattern), 0, 1, 2, 5);
        waitFor(() -> overlay() == null);
        assertEquals("WhatsApp stays unlocked until the screen turns off.", ShadowToast.getTextOfLatestToast());
        assertNull(open("com.example.notes"));
        assertNull(open("com.whatsapp"));
        // Screen-off followed by screen-on ends the unlock, so the next open of the locked app
        // shows the overlay again.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(open("com.whatsapp"));
        EventBus.getDefault().unregister(polls);
        controller.destroy();
    }

    @Test
    public void bootStartsTheLockService() {
        // Only the boot broadcast is sent; the test never starts the service itself.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued receiver on the main looper so it can start its services before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Drains every started service intent, since the receiver may start others besides
        // LockService.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(LockService.class.getName()));
    }

    /** Brings the app to the front, waits for the watcher to read it; returns the lock overlay shown, if any. */
    private View open(String packageName) throws Exception {
        // The event is stamped 1 ms in the past so that a usage query ending at the present
        // includes it.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Counting from the current size keeps earlier reads of the same package from satisfying
        // the wait.
        int before = polls.seen.size();
        waitFor(() -> polls.seen.size() > before && packageName.equals(polls.seen.get(polls.seen.size() - 1)));
        waitFor(() -> true);
        return overlay();
    }

    /**
     * Returns the first window view created with the service as its context, or null when the
     * service shows none.
     */
    private View overlay() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Matching by context identity skips any views other code has added to the shared
            // window manager.
            if (view.getContext() == service) {
                return view;
            }
        }
        return null;
    }
}
