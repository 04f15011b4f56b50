/*
 * Tests for BearSMg, a screen whose PAGE_TARGET extra picks the ignore list that boost skips (1)
 * or the app locker (2). Rows are seeded into the app table with LockerFixture.addApp, and open()
 * waits until the list is shown. Locker setup moves from BearSMg to CarrotPt to draw a pattern,
 * then to the CarrotUAG usage-access guide, then back to BearSMg, which locks the checked apps on
 * resume. waitFor polls a condition, and row() forces a layout pass so the rows read match the
 * adapter's latest data.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.addApp;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.draw;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.makePattern;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.appsmanager.AppManagerUtils;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;
import haibison.android.lockpattern.widget.LockPatternView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class BearSMgTest {
    /**
     * Robolectric gives each test a fresh application, so app rows and preferences do not carry
     * over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ignoredAppIsLeftAloneByBoost() throws Exception {
        // Music is the only app seeded with the sixth argument true, and it is the one listed when
        // page 1 opens.
        addApp(context, "com.example.music", "Music", 1, false, true, false);
        addApp(context, "com.example.game", "Game", 1, false, false, false);
        addApp(context, "com.example.chat", "Chat", 1, false, false, false);
        // Settings is seeded with 2 as the fourth argument and is never offered for adding.
        addApp(context, "com.android.settings", "Settings", 2, false, false, false);
        ActivityController<BearSMg> controller = open(1);
        ListView list = controller.get().findViewById(R.id.file_manager_lv);
        assertTrue(row(list, "Music") != null && row(list, "Game") == null);

        // btn_layout switches to the apps not yet ignored, which load asynchronously, so the test
        // waits for Game.
        controller.get().findViewById(R.id.btn_layout).performClick();
        waitFor(() -> row(list, "Game") != null);
        assertNull(row(list, "Settings"));
        row(list, "Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals("Game is on the ignore list", ShadowToast.getTextOfLatestToast());

        // Boost passes over the apps on the ignore list.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // All six processes have service importance. The names a, b and c have no app rows.
        for (String name : new String[]{"com.example.game", "com.example.music", "com.example.chat", "a", "b", "c"}) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name});
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            processes.add(info);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // With true, the result leaves out Game and Music, which are now ignored, and the bare
        // names a, b and c. Only Chat is left.
        assertEquals(Collections.singleton("com.example.chat"), MemoryScanner.getUserRunningPackages(context, true));
        controller.destroy();
    }

    @Test
    public void lockerSetupAsksPatternThenUsageAccessAndLocksCheckedApps() throws Exception {
        // WhatsApp is seeded with the fifth argument true and starts checked. Notes starts
        // unchecked, so the count reads 1.
        addApp(context, "com.whatsapp", "WhatsApp", 1, true, false, false);
        addApp(context, "com.example.notes", "Notes", 1, false, false, false);
        ActivityController<BearSMg> controller = open(2);
        BearSMg screen = controller.get();
        ListView list = screen.findViewById(R.id.file_manager_lv);
        assertTrue(((CheckBox) row(list, "WhatsApp").findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(list, "Notes").findViewById(R.id.checkbox)).isChecked());
        assertEquals("Lock 1 apps", ((TextView) screen.findViewById(R.id.lock_app_num)).getText().toString());

        // No pattern is stored yet, so the lock button first opens CarrotPt to create one.
        screen.findViewById(R.id.lock_btn_layout).performClick();
        Intent patternIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarrotPt.ACTION_OPEN, patternIntent.getAction());
        // Pausing here matches the screen going to the background while the pattern screen is in
        // front. The resume below then triggers the locking.
        controller.pause();
        CarrotPt pattern = Robolectric.buildActivity(CarrotPt.class, patternIntent).setup().get();
        LockPatternView grid = pattern.findViewById(R.id.alp_42447968_view_lock_pattern);
        // Drawing the same four dots twice saves the pattern and finishes the pattern screen.
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        assertTrue(pattern.isFinishing());

        Intent guideIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarrotUAG.class.getName(), guideIntent.getComponent().getClassName());
        CarrotUAG guide = Robolectric.buildActivity(CarrotUAG.class, guideIntent).setup().get();
        guide.findViewById(R.id.lock_guide_btn_layout).performClick();
        // The guide sends the user to the system usage-access settings for a result. usage stats
        // are added before RESULT_OK comes back, so the guide finishes.
        Intent settings = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        grantUsageAccess();
        shadowOf(guide).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(guide.isFinishing());

        controller.resume();
        // Locking runs after resume, and WhatsApp's lock_button only becomes visible once it is
        // locked.
        waitFor(() -> row(list, "WhatsApp") != null
                && row(list, "WhatsApp").findViewById(R.id.lock_button).getVisibility() == View.VISIBLE);
        assertEquals(Collections.singleton("com.whatsapp"), AppManagerUtils.getLockedPackages(context));
        controller.destroy();
    }

    @Test
    public void quittingTheUsageAccessGuideEndsLockerSetup() throws Exception {
        addApp(context, "com.whatsapp", "WhatsApp", 1, true, false, false);
        // A pattern is already saved, so the lock button skips CarrotPt and goes straight to the
        // guide.
        makePattern(0, 1, 2, 5);
        ActivityController<BearSMg> controller = open(2);
        BearSMg screen = controller.get();
        screen.findViewById(R.id.lock_btn_layout).performClick();
        Intent guideIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarrotUAG.class.getName(), guideIntent.getComponent().getClassName());
        CarrotUAG guide = Robolectric.buildActivity(CarrotUAG.class, guideIntent).setup().get();
        // Back on the guide raises a confirm dialog. Its negative button quits both the guide and
        // the locker screen without locking anything.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing() && screen.isFinishing());
        assertTrue(AppManagerUtils.getLockedPackages(context).isEmpty());
        controller.destroy();
    }

    @Test
    public void lockedListAddsAndRemovesApps() throws Exception {
        // WhatsApp is seeded with the last argument true and is listed as already locked on open.
        addApp(context, "com.whatsapp", "WhatsApp", 1, true, false, true);
        addApp(context, "com.example.notes", "Notes", 1, false, false, false);
        // With the setup flag stored and usage access granted, page 2 opens on the locked list
        // rather than on setup.
        context.getSharedPreferences("BC", 0).edit().putBoolean("apps_locker_initialized", true).commit();
        grantUsageAccess();
        ActivityController<BearSMg> controller = open(2);
        ListView list = controller.get().findViewById(R.id.file_manager_lv);
        assertTrue(row(list, "WhatsApp") != null && row(list, "Notes") == null);

        controller.get().findViewById(R.id.btn_layout).performClick();
        waitFor(() -> row(list, "Notes") != null);
        // In the add list, tapping an app locks it, and the toast confirms this.
        row(list, "Notes").findViewById(R.id.app_option_layout).performClick();
        assertEquals("Notes locked", ShadowToast.getTextOfLatestToast());

        // Back from the add list returns to the locked list, which now holds both apps.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> row(list, "Notes") != null && row(list, "WhatsApp") != null);
        row(list, "WhatsApp").findViewById(R.id.app_option_layout).performClick();
        assertEquals("WhatsApp unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton("com.example.notes"), AppManagerUtils.getLockedPackages(context));
        controller.destroy();
    }

    @Test
    public void appIgnoredElsewhereComesOffTheListOnItsFirstTap() throws Exception {
        addApp(context, "com.example.music", "Music", 1, false, true, false);
        addApp(context, "com.example.game", "Game", 1, false, false, false);
        ActivityController<BearSMg> controller = open(1);
        // The update goes straight through AppsProvider after the screen has loaded, so the
        // screen's rows still show Game as not ignored.
        ContentValues ignored = new ContentValues();
        ignored.put("IS_CLEAN_WHITE", 1); // another page puts Game on the ignore list
        context.getContentResolver().update(AppsProvider.CONTENT_URI, ignored, "PACKAGE_NAME=?",
                new String[]{"com.example.game"});
        // Filtering by name brings Game into view. The tap acts on the stored value and takes Game
        // off the list rather than adding it again.
        controller.get().appSearchEdit.setText("Game");
        ListView list = controller.get().findViewById(R.id.file_manager_lv);
        row(list, "Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals("Game is off the ignore list", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void withoutPageTargetTheScreenClosesWithoutLoading() throws Exception {
        addApp(context, "com.example.notes", "Notes", 1, false, false, false);
        // With AsyncTask bodies run inline, any load started in onCreate would finish before
        // finishing is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a load would run within onCreate
        ActivityController<BearSMg> controller = Robolectric.buildActivity(BearSMg.class).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /**
     * Adds one usage-stats record. The tests call this wherever usage access has to count as
     * granted.
     */
    private void grantUsageAccess() {
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().build());
    }

    private ActivityController<BearSMg> open(int page) throws Exception {
        ActivityController<BearSMg> controller = Robolectric.buildActivity(BearSMg.class,
                new Intent(context, BearSMg.class).putExtra("PAGE_TARGET", page)).setup();
        ListView list = controller.get().findViewById(R.id.file_manager_lv);
        // The list loads asynchronously. Waiting for it to be visible with more than one child
        // means rows are in place before the test reads them.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1);
        return controller;
    }

    /** The row the list shows for the app, or null. */
    private static View row(ListView list, String name) {
        // Measuring at 480×800 and laying out makes the list create child views for its current
        // data. Rows that fall below 800 px are not children and come back as null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.app_name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
