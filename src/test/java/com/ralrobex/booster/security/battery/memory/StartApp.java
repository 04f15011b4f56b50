/*
 * Walks the app's screens from its launcher entry point under Robolectric and writes a PNG of
 * each. The launcher activity is found through the package manager, then a first-in, first-out
 * queue is worked: each intent is built into a live activity, the main looper is drained, the
 * window is drawn to a file, and every activity that screen started is queued if it belongs to
 * this package. The walk stops after 20 screens, and each file name starts with the visit number,
 * so the files sort in the order the screens were found.
 */
package com.ralrobex.booster.security.battery.memory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): the host's part only. Resolves the manifest's MAIN/LAUNCHER activity,
 * launches it as Android would, follows each screen that a launched screen starts, and saves a PNG
 * of each under target/screens/. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match, and it throws if the manifest gives this package no
        // launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File dir = new File("target/screens");
        dir.mkdirs();
        Deque<Intent> screens = new ArrayDeque<>();
        screens.add(launcher);
        // Visited classes are not tracked, so the cap of 20 is what ends the walk when screens
        // start each other in a loop.
        for (int n = 1; !screens.isEmpty() && n <= 20; n++) {
            Intent intent = screens.poll();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Drains posted work so that layout, and any start the screen posts, has happened
            // before the snapshot and before the started intents are read.
            ShadowLooper.idleMainLooper();
            save(activity.getWindow().getDecorView(),
                    new File(dir, n + "-" + type.getSimpleName() + ".png"));
            System.out.println("Started " + type.getName());
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // Implicit intents are resolved to a concrete activity, and ones nothing resolves
                // are skipped.
                if (next.getComponent() == null) {
                    ResolveInfo target = activity.getPackageManager().resolveActivity(next, 0);
                    if (target == null) {
                        continue;
                    }
                    next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                }
                if (next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    screens.add(next);
                }
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Falls back to 480x800 when the decor view has no measured size, because createBitmap
        // rejects a zero width or height.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
