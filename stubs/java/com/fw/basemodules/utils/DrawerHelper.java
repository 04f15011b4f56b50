// Stands in for the maker's SDK drawer egg helper (an ad entry on the home screen): no ad ever fills, so the entry never shows.
package com.fw.basemodules.utils;

import android.app.Activity;
import android.view.Menu;

import com.fw.basemodules.ad.core.AdManager;
import com.fw.basemodules.ad.e.AdLoadListener;
import com.fw.basemodules.view.AudiBlV;

public class DrawerHelper {
    /** What the egg entry tells its screen; each screen implements the calls it cares about. */
    public interface DrawerCallback {
        default void onEggClick() {
        }

        default boolean shouldShowRating() {
            return false;
        }

        default void showRating() {
        }

        default void onShown() {
        }

        default boolean shouldIntercept() {
            return false;
        }

        default void onClosed() {
        }
    }

    public final Activity activity;
    private final AudiBlV balloonView;
    private final DrawerCallback callback;
    public int buttonBackground;
    public Menu menu;
    /** 0: the menu entry shows at once; 1: it waits until an ad is ready. */
    public int mode = 1;
    public boolean ready;
    public int placementId;
    /** The egg's ad loader and its listener; nothing is loaded, so both stay null. */
    public AdManager adLoader;
    public AdLoadListener adListener;

    public DrawerHelper(Activity activity, AudiBlV balloonView, DrawerCallback callback) {
        this.activity = activity;
        this.balloonView = balloonView;
        this.callback = callback;
    }

    public boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /** Shows the egg for a ready ad; the stand-in never has one, so the balloon stays hidden. */
    public void showMenuEntry() {
        if (balloonView != null) {
            balloonView.hide(false);
        }
    }

    /** Asks for a fresh ad for the egg; nothing ever fills, so nothing becomes ready. */
    public void refresh() {
        ready = false;
    }
}
