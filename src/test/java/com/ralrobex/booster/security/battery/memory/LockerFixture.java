package com.ralrobex.booster.security.battery.memory;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.ralrobex.booster.security.battery.memory.animal.CarrotPt;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import haibison.android.lockpattern.widget.LockPatternView;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Shared set-up of the locker tests: apps in the provider, a drawn pattern, waiting on threads. */
public final class LockerFixture {

    private LockerFixture() {
    }

    /** Installs a package and stores its row as the app list sync would. */
    public static void addApp(Context context, String packageName, String name, int type,
                              boolean recommended, boolean ignored, boolean locked) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        ((ShadowApplicationPackageManager) shadowOf(context.getPackageManager())).installPackage(info);
        ContentValues values = new ContentValues();
        values.put("APP_NAME", name);
        values.put("PACKAGE_NAME", packageName);
        values.put("APP_TYPE", type);
        values.put("IS_CLEAN_WHITE", ignored ? 1 : 0);
        values.put("APP_IS_LOCKED", locked ? 1 : 0);
        values.put("APP_IS_RECOMMENDED_LOCK", recommended ? 1 : 0);
        context.getContentResolver().insert(AppsProvider.CONTENT_URI, values);
    }

    /** Makes a new pattern on the locker's pattern screen, drawn twice as the user does. */
    public static void makePattern(int... cells) {
        CarrotPt screen = Robolectric.buildActivity(CarrotPt.class,
                new Intent(CarrotPt.ACTION_OPEN)).setup().get();
        LockPatternView grid = screen.findViewById(R.id.alp_42447968_view_lock_pattern);
        draw(grid, cells);
        draw(grid, cells);
    }

    /** Draws the cells (0..8, row by row) on the grid with one touch stroke, as a finger would. */
    public static void draw(LockPatternView view, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f)
                    * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
            float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f)
                    * (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
            MotionEvent event = MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(event);
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Runs the main looper until the condition holds, letting worker threads go on (up to 30 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
