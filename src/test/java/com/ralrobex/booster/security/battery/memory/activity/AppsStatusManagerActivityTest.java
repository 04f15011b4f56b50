/*
 * Drives the app status screen in its ignore-list and locker pages (PAGE_TARGET 1 and 2), the
 * ignore-list activity and the lock settings. Apps are seeded with LockerFixture.addApp, which
 * gives each an installed package and a provider row with ignore, lock and recommended flags.
 * flag() reads a single column back for one package. AsyncTask work runs inline, and idle() drains
 * the main looper after actions, so list reloads and toasts are in place before the asserts. The
 * locker test follows one chain: the pattern screen, the usage-access guide, the settings result,
 * then back to the locker.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import static com.ralrobex.booster.security.battery.memory.LockerFixture.addApp;
import static com.ralrobex.booster.security.battery.memory.LockerFixture.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.CarrotPt;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;

import haibison.android.lockpattern.widget.LockPatternView;

import org.junit.Before;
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

/** The other version's ignore list, apps locker, its settings and usage-access guide, as their main-version twins. */
@RunWith(RobolectricTestRunner.class)
public class AppsStatusManagerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before every test, so AsyncTask loads finish on the calling thread during setup()
        // and during clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the list (with its header) shows for the app, or null. */
    private static View row(ListView list, String name) {
        // Checks every adapter position, header included; rows with no app_name view, such as the
        // header, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.app_name);
            // contentEquals compares with the label's CharSequence directly.
            if (label != null && name.contentEquals(label.getText())) return row;
        }
        return null;
    }

    private int flag(String pkg, String column) {
        try (Cursor cursor = context.getContentResolver().query(AppsProvider.CONTENT_URI, null,
                "PACKAGE_NAME=?", new String[]{pkg}, null)) {
            // The package must have a row: on an empty cursor moveToFirst returns false, and the
            // read that follows throws.
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void ignoreListPageAddsApps() {
        // Music starts ignored and Game does not, so the ignore-list page first shows only Music.
        addApp(context, "com.example.music", "Music", 1, false, true, false);
        addApp(context, "com.example.game", "Game", 1, false, false, false);
        AppsStatusManagerActivity screen = Robolectric.buildActivity(AppsStatusManagerActivity.class,
                new Intent(context, AppsStatusManagerActivity.class).putExtra("PAGE_TARGET", 1)).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.file_manager_lv);
        assertTrue(row(list, "Music") != null && row(list, "Game") == null);

        // Tapping the header switches the list to the apps not yet ignored, where Game appears.
        screen.headerView.performClick(); // the apps not yet ignored
        idle();
        // Tapping Game's option sets its IS_CLEAN_WHITE to 1 and shows a toast that names the app.
        row(list, "Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals("Game is on the ignore list", ShadowToast.getTextOfLatestToast());
        assertEquals(1, flag("com.example.game", "IS_CLEAN_WHITE"));
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null); // back to the ignore list
        idle();
        // Back on the ignore list, both apps appear, so the list was reloaded after the change.
        assertTrue(row(list, "Music") != null && row(list, "Game") != null);
    }

    @Test
    public void appIgnoredElsewhereComesOffTheListOnItsFirstTap() {
        addApp(context, "com.example.music", "Music", 1, false, true, false);
        addApp(context, "com.example.game", "Game", 1, false, false, false);
        AppsStatusManagerActivity screen = Robolectric.buildActivity(AppsStatusManagerActivity.class,
                new Intent(context, AppsStatusManagerActivity.class).putExtra("PAGE_TARGET", 1)).setup().get();
        idle();
        // The provider changes after the screen has loaded, so the row the screen holds for Game
        // still shows it as not ignored.
        ContentValues ignored = new ContentValues();
        ignored.put("IS_CLEAN_WHITE", 1); // another page puts Game on the ignore list
        context.getContentResolver().update(AppsProvider.CONTENT_URI, ignored, "PACKAGE_NAME=?",
                new String[]{"com.example.game"});
        // Filtering to Game brings its row into view; the test expects the first tap to follow the
        // provider's current flag (1) and turn it off.
        screen.searchEdit.setText("Game");
        row(screen.findViewById(R.id.file_manager_lv), "Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals("Game is off the ignore list", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flag("com.example.game", "IS_CLEAN_WHITE"));
    }

    @Test
    public void lockerAsksPatternThenUsageAccessThenLocksPickedApps() {
        // Only the first app is recommended, so the lock button is expected to read Lock 1 apps.
        addApp(context, "com.whatsapp", "WhatsApp", 1, true, false, false);
        addApp(context, "com.example.notes", "Notes", 1, false, false, false);
        ActivityController<AppsStatusManagerActivity> controller = Robolectric.buildActivity(AppsStatusManagerActivity.class,
                new Intent(context, AppsStatusManagerActivity.class).putExtra("PAGE_TARGET", 2)).setup();
        AppsStatusManagerActivity screen = controller.get();
        idle();
        assertEquals("Lock 1 apps", ((TextView) screen.findViewById(R.id.lock_app_num)).getText().toString());

        // The lock button first starts the pattern screen with ACTION_OPEN.
        screen.findViewById(R.id.lock_btn_layout).performClick();
        Intent patternIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarrotPt.ACTION_OPEN, patternIntent.getAction());
        // Pausing the locker matches it being covered by the pattern screen; resume() later brings
        // it back.
        controller.pause();
        CarrotPt pattern = Robolectric.buildActivity(CarrotPt.class, patternIntent).setup().get();
        LockPatternView grid = pattern.findViewById(R.id.alp_42447968_view_lock_pattern);
        // The same stroke is drawn twice, as a new pattern and its confirmation: cells 0, 1 and 2
        // across the top row, then 5, the middle of the right column.
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);

        // After the pattern is saved, the next recorded start must be the usage-access guide.
        Intent guideIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppLockUsageAccessGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        AppLockUsageAccessGuideActivity guide = Robolectric.buildActivity(AppLockUsageAccessGuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.lock_guide_btn_layout).performClick();
        // The guide opens the system usage-access settings for a result.
        Intent settings = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // Gives the usage stats service an entry for the recommended package before the settings
        // result comes back, as access that has been granted would.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.whatsapp").build());
        shadowOf(guide).receiveResult(settings, Activity.RESULT_OK, null);
        // A RESULT_OK return makes the guide finish itself.
        assertTrue(guide.isFinishing());

        // Once the locker resumes, the recommended app's APP_IS_LOCKED is expected to be 1 and
        // Notes to stay at 0, and the list then shows only the locked app.
        controller.resume();
        idle();
        assertEquals(1, flag("com.whatsapp", "APP_IS_LOCKED"));
        assertEquals(0, flag("com.example.notes", "APP_IS_LOCKED"));
        ListView list = screen.findViewById(R.id.file_manager_lv);
        assertTrue(row(list, "WhatsApp") != null && row(list, "Notes") == null);
    }

    @Test
    public void cleanIgnoreListRemovesAndAddsApps() {
        // Music starts ignored, and with PAGE_TYPE 1 the list is expected to show the ignored
        // apps, so Music is there.
        addApp(context, "com.example.music", "Music", 1, false, true, false);
        addApp(context, "com.example.game", "Game", 1, false, false, false);
        CleanIgnoreListActivity ignored = Robolectric.buildActivity(CleanIgnoreListActivity.class,
                new Intent(context, CleanIgnoreListActivity.class).putExtra("PAGE_TYPE", 1)).setup().get();
        ListView list = ignored.findViewById(R.id.list_view);
        // Removing Music drops it from the list at once, without an idle, and clears its flag.
        row(list, "Music").findViewById(R.id.app_option_layout).performClick();
        assertNull(row(list, "Music"));
        assertEquals(0, flag("com.example.music", "IS_CLEAN_WHITE"));

        // The add button starts another CleanIgnoreListActivity that offers apps not yet ignored,
        // which now includes Music.
        ignored.findViewById(R.id.add_ignore).performClick();
        Intent addIntent = shadowOf(ignored).getNextStartedActivity();
        CleanIgnoreListActivity add = Robolectric.buildActivity(CleanIgnoreListActivity.class, addIntent).setup().get();
        ListView addList = add.findViewById(R.id.list_view);
        // Adding Game removes it from this list and sets its flag to 1.
        row(addList, "Game").findViewById(R.id.app_option_layout).performClick();
        assertNull(row(addList, "Game"));
        assertNotNull(row(addList, "Music"));
        assertEquals(1, flag("com.example.game", "IS_CLEAN_WHITE"));
    }

    @Test
    public void lockSettingsSaveRelockDelayAndOpenPatternChange() {
        AppLockSettingsActivity settings = Robolectric.buildActivity(AppLockSettingsActivity.class).setup().get();
        TextView delay = settings.findViewById(R.id.delay_relock_value);
        // With no saved delay, the value reads Until screen off.
        assertEquals("Until screen off", delay.getText().toString());
        settings.findViewById(R.id.delay_relock_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 3, 3); // 30 seconds
        // The choice is applied on the positive button: the preference app_lock_delay_time then
        // holds 30 and the label reads 30s.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("30s", delay.getText().toString());
        assertEquals(30L, PreferenceManager.getDefaultSharedPreferences(context).getLong("app_lock_delay_time", -1));

        // The hide switch writes app_lock_hide_track as true straight away.
        settings.findViewById(R.id.hide_lock_switcher).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_lock_hide_track", false));
        settings.findViewById(R.id.change_pattern_it).performClick();
        // Change pattern opens the pattern screen with ACTION_CHANGE_PATTERN.
        assertEquals(CarrotPt.ACTION_CHANGE_PATTERN, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
