package com.ralrobex.booster.security.battery.memory;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralrobex.booster.security.battery.memory.ptoes.SiSS;
import com.ralrobex.booster.security.battery.memory.util.AdReminder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * The app's start. The lists load icons through Picasso by address: "pkg://<package>" is an
 * installed app's icon and "apk://<path>" the icon inside an APK file; both are registered here.
 */
public class BoosterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Picasso picasso = new Picasso.Builder(this)
                .addRequestHandler(new AppIconRequestHandler(this))
                .addRequestHandler(new ApkIconRequestHandler(this))
                .build();
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // Picasso keeps one instance for the life of the process; it is set already.
        }
        // The SDK's notices reach the app through the reminder's listeners.
        new AdReminder(this).registerListeners();
        // Background sync: app list, online and reach reports.
        startService(new Intent(this, SiSS.class));
    }

    /** Loads the icon at "<scheme><address>" as a bitmap; each scheme says where its icon comes from. */
    abstract static class IconRequestHandler extends RequestHandler {
        private final String scheme;
        final Context context;

        IconRequestHandler(Context context, String scheme) {
            this.context = context.getApplicationContext();
            this.scheme = scheme;
        }

        @Override
        public boolean canHandleRequest(Request data) {
            return data.uri != null && data.uri.toString().startsWith(scheme);
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            Drawable icon = loadIcon(request.uri.toString().substring(scheme.length()));
            return new Result(toBitmap(icon), Picasso.LoadedFrom.DISK);
        }

        abstract Drawable loadIcon(String address) throws IOException;
    }

    /** "pkg://<package>": the icon of an installed app, from the PackageManager. */
    static final class AppIconRequestHandler extends IconRequestHandler {

        AppIconRequestHandler(Context context) {
            super(context, "pkg://");
        }

        @Override
        Drawable loadIcon(String packageName) throws IOException {
            PackageManager pm = context.getPackageManager();
            try {
                return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IOException("Not installed: " + packageName);
            }
        }
    }

    /** "apk://<path>": the icon inside an APK file, read with getPackageArchiveInfo. */
    static final class ApkIconRequestHandler extends IconRequestHandler {

        ApkIconRequestHandler(Context context) {
            super(context, "apk://");
        }

        @Override
        Drawable loadIcon(String path) throws IOException {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                throw new IOException("Not an APK: " + path);
            }
            // The archive's resources are found through its own path.
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            Drawable icon = info.applicationInfo.loadIcon(pm);
            if (icon == null) {
                throw new IOException("No icon: " + path);
            }
            return icon;
        }
    }

    static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
