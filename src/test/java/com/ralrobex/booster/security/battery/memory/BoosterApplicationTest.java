package com.ralrobex.booster.security.battery.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The lists load app icons through Picasso by address; BoosterApplication registers the two schemes. */
@RunWith(RobolectricTestRunner.class)
public class BoosterApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What Picasso delivered: the bitmap, or "failed". */
    private static final class Loaded implements Target {
        /**
         * Null until Picasso calls back; load polls this field to know when to stop waiting.
         */
        Object result;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            result = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            result = "failed";
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    private Object load(String address) throws Exception {
        Loaded target = new Loaded();
        Picasso.with(app).load(address).into(target);
        // Picasso's dispatcher batches results 200 ms on the clock that the main looper moves.
        for (int i = 0; i < 1000 && target.result == null; i++) {
            // Each round moves the looper's clock 100 ms and sleeps 20 ms of real time for
            // Picasso's worker threads; after 1000 rounds, about 20 s real, the loop gives up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Null means nothing arrived in time, and the calling test then fails on its assertion or
        // cast.
        return target.result;
    }

    @Test
    public void pkgAddressGivesInstalledAppsIcon() throws Exception {
        // A package no other test loads, so Picasso's process-wide memory cache holds no icon for it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.painter";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.painter";
        // The shadow package manager now knows this package, with an 8 by 8 all-red unbadged icon
        // set just below.
        shadowOf(app.getPackageManager()).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.painter",
                new BitmapDrawable(app.getResources(), icon));

        Bitmap loaded = (Bitmap) load("pkg://com.example.painter");
        assertEquals(Color.RED, loaded.getPixel(4, 4));
        // A package never installed must reach onBitmapFailed rather than deliver any bitmap.
        assertEquals("failed", load("pkg://com.example.missing"));
    }

    @Test
    public void apkAddressGivesTheArchivesIcon() throws Exception {
        // The app's own package file stands for a downloaded APK.
        Bitmap loaded = (Bitmap) load("apk://" + app.getPackageCodePath());
        Bitmap icon = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.shortcut_icon)).getBitmap();
        // sameAs compares size, config and every pixel, so this passes only if the loaded icon
        // matches the shortcut_icon bitmap pixel for pixel.
        assertTrue(icon.sameAs(loaded));

        File notApk = new File(app.getFilesDir(), "notes.apk");
        // A file with the .apk name but plain-text content, so the failure must come from the
        // content, not the file name.
        Files.write(notApk.toPath(), "text".getBytes());
        assertEquals("failed", load("apk://" + notApk.getAbsolutePath()));
    }
}
