/*
 * Tests Tiger, the list of notifications taken out of the shade, together with
 * NotificationMonitorService. setUp enables aggregation, marks the guide as already seen, seeds
 * AppsProvider with com.test.chat intercepted and com.test.mail not, and creates the service. post
 * builds a StatusBarNotification, adds it to the service's active list and calls
 * onNotificationPosted, so the service can remove it from the shade and store it through
 * NotificationDismisser. Tiger, opened through open with the looper drained, then shows what was
 * stored. The tests cover taps, swipes, cleaning everything, the guide row and the ad row.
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
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.BoostFinishActivity;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationDismisser;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TigerTest {
    private Application app;
    /**
     * Created once per test and used by every post, so the active notifications it tracks
     * accumulate across posts within a test.
     */
    private NotificationMonitorService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work on the calling thread so loading finishes within setup and idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotificationAggregator.setEnabled(app, true);
        // With the guide flag false the list has no guide row, so position 0 is the newest
        // notification.
        app.getSharedPreferences("BC", 0).edit().putBoolean("first_time_use_notification_clean", false).apply();
        // Chat's intercept flag is 1 and Mail's is 0, so only Chat's notifications leave the
        // shade.
        addApp("com.test.chat", 1);
        addApp("com.test.mail", 0);
        service = Robolectric.buildService(NotificationMonitorService.class).create().get();
    }

    private void addApp(String pkg, int intercept) {
        ContentValues values = new ContentValues();
        values.put("APP_NAME", pkg);
        values.put("PACKAGE_NAME", pkg);
        values.put("APP_IS_INTERCEPT_NOTIFICATION", intercept);
        app.getContentResolver().insert(AppsProvider.CONTENT_URI, values);
    }

    /** Posts a notification to the shade as the system would, and tells the listener of it. */
    private StatusBarNotification post(String pkg, int id, String title) {
        // Each content intent has the action test.OPEN_ plus the id, so a started activity can be
        // traced to its notification. The id is also the request code, which keeps the pending
        // intents distinct.
        return post(pkg, id, new NotificationCompat.Builder(app).setSmallIcon(R.drawable.ic_notify_aggregation)
                .setContentTitle(title).setContentText("body")
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("test.OPEN_" + id), PendingIntent.FLAG_IMMUTABLE)));
    }

    private StatusBarNotification post(String pkg, int id, NotificationCompat.Builder builder) {
        // The key comes from the package, id, tag and user, so posts with different ids stay
        // separate. The tag is null, uid and pid are 0, and the post time is now.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, builder.build(),
                Process.myUserHandle(), null, System.currentTimeMillis());
        // The notification is added to the shadow's active list before the listener is told, so
        // the service's cancel call has an entry to remove.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private Tiger open() {
        Tiger tiger = Robolectric.buildActivity(Tiger.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tiger;
    }

    private static RecyclerView list(Tiger tiger) {
        return (RecyclerView) tiger.findViewById(R.id.notifications_list);
    }

    @Test
    public void chosenAppsNotificationLeavesShadeAndIsListed() {
        Tiger tiger = open();
        // Nothing is stored yet, so the empty layout shows.
        assertEquals(View.VISIBLE, tiger.findViewById(R.id.empty_layout).getVisibility());

        post("com.test.chat", 1, "Chat message");
        StatusBarNotification mail = post("com.test.mail", 2, "Mail");
        // Drains the work the service queued, so the summary and the list are updated before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        StatusBarNotification[] active = service.getActiveNotifications();
        // Only Mail's notification is left in the shade. Chat's was intercepted and is the one row
        // listed, and the summary is posted under id 301.
        assertEquals(1, active.length);
        assertEquals(mail.getKey(), active[0].getKey());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(301));
        assertEquals(1, list(tiger).getAdapter().getItemCount());
        View row = list(tiger).getChildAt(0);
        assertEquals("Chat message", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void ongoingOwnOrCleanerOffNotificationsStayInShade() {
        // Three notifications that must not be taken: an ongoing one from an intercepted app, one
        // from this app's own package even after it is marked intercepted, and one posted while
        // aggregation is off.
        post("com.test.chat", 3, new NotificationCompat.Builder(app).setSmallIcon(R.drawable.ic_notify_aggregation).setOngoing(true));
        addApp(app.getPackageName(), 1);
        post(app.getPackageName(), 4, "Own");
        NotificationAggregator.setEnabled(app, false);
        post("com.test.chat", 5, "While off");

        // All three are still active and none was stored.
        assertEquals(3, service.getActiveNotifications().length);
        assertTrue(NotificationDismisser.getNotifications(app).isEmpty());
    }

    @Test
    public void tappingRowOpensItsNotificationAndRemovesIt() {
        post("com.test.chat", 1, "First");
        post("com.test.chat", 2, "Second");
        Tiger tiger = open();

        // Row 0 holds the newest notification, id 2, so its content intent fires. Only First stays
        // stored and listed.
        list(tiger).getChildAt(0).findViewById(R.id.content_layout).performClick();

        assertEquals("test.OPEN_2", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(1, list(tiger).getAdapter().getItemCount());
        assertEquals(1, NotificationDismisser.getNotifications(app).size());
        assertEquals("First", NotificationDismisser.getNotifications(app).get(0).title.toString());
    }

    @Test
    public void swipingRowRemovesItWithoutOpening() {
        post("com.test.chat", 1, "First");
        post("com.test.chat", 2, "Second");
        Tiger tiger = open();

        View row = list(tiger).getChildAt(0);
        // Touches at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        RecyclerView rv = list(tiger);
        // Presses at x 20, moves 40 pixels every 10 ms for ten steps to x 420, and lifts at 110
        // ms. The list handles this fast horizontal drag as a dismiss of the row.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 40, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 420, y, 0));
        // One second lets the dismiss animation end before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The swipe fires no content intent. Row 0 was Second, so First remains.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, list(tiger).getAdapter().getItemCount());
        assertEquals("First", NotificationDismisser.getNotifications(app).get(0).title.toString());
    }

    @Test
    public void cleanRemovesAllPlaysAnimationAndOpensResultWithCount() {
        post("com.test.chat", 1, "First");
        post("com.test.chat", 2, "Second");
        Tiger tiger = open();

        tiger.findViewById(R.id.clean_btn).performClick();
        // Cleaning empties the stored list at once, before any animation runs.
        assertTrue(NotificationDismisser.getNotifications(app).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second, the animation layer and the particles are showing.
        assertEquals(View.VISIBLE, tiger.findViewById(R.id.animation_layout).getVisibility());
        assertEquals(View.VISIBLE, tiger.findViewById(R.id.particles_view).getVisibility());

        // Five more seconds let the animation finish and the result screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = shadowOf(tiger).getNextStartedActivity();
        assertEquals(BoostFinishActivity.class.getName(), result.getComponent().getClassName());
        // The count passed on is the number of notifications cleaned, 2 here, under the
        // TOTAL_BOOSTED_MEMORY extra.
        assertEquals(2L, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
        assertEquals("PAGE_NOTIFICATION_CLEAN", result.getStringExtra("PAGE_FROM"));
        assertTrue(tiger.isFinishing());
    }

    @Test
    public void notificationRowAfterTheGuideRowShowsItsText() {
        // Setting the first-use flag puts a guide row at position 0, ahead of the notification.
        app.getSharedPreferences("BC", 0).edit().putBoolean("first_time_use_notification_clean", true).apply();
        post("com.test.chat", 1, "First");
        RecyclerView list = list(open());
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0); // the guide row
        list.getAdapter().bindViewHolder(holder, 1); // the same holder reused for the notification
        // Binding the notification must make the subtitle visible on a holder that was first bound
        // as the guide row.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.subtitle).getVisibility());
    }

    @Test
    public void swipingAwayTheAdRowKeepsTheScreenOpen() {
        post("com.test.chat", 1, "First");
        Tiger tiger = open();
        tiger.adapter.setAd(); // as a loaded ad does
        // Dismissing position 0 after setAd leaves one row, and the screen neither finishes nor
        // starts another activity.
        tiger.adapter.onItemDismiss(0);
        assertFalse(tiger.isFinishing());
        assertNull(shadowOf(tiger).getNextStartedActivity());
        assertEquals(1, list(tiger).getAdapter().getItemCount());
    }
}
