// Stands in for the maker's SDK ad menu entry (the egg in the toolbar): it requests the menu ad, which never fills, so the entry stays hidden.
package com.fw.basemodules.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.fw.basemodules.ad.core.AdItem;
import com.fw.basemodules.ad.core.AdManager;
import com.fw.basemodules.ad.core.AdRequestListener;
import com.fw.basemodules.ad.model.AdResult;
import com.fw.basemodules.view.BalloonsView;

public class AdMenuHelper {
    /** The ad id of the menu ad; the app removes the listener and frees the loader under the same id. */
    private static final int MENU_AD_ID = 109;

    public final Context context;
    final BalloonsView balloonsView;
    final MenuAdListener menuAdListener;
    public Menu menu;
    public boolean menuVisible;
    /** 0 while the egg shows; the entry's views exist only once an ad has loaded. */
    public int menuState;
    public View actionView;
    public View eggView;
    public ImageView eggImageView;
    public boolean shakeEnabled;
    public int buttonBackground;
    public AdManager adLoader;
    public AdRequestListener adCallback = new AdRequestListener() {
        // Nothing ever fills, so only onAdFailed is ever called.
        @Override
        public void onConfigLoaded(AdResult adResult) {
        }

        @Override
        public void onAdLoaded(AdItem adItem) {
        }

        @Override
        public void onAdCached(AdItem adItem) {
        }

        @Override
        public void onAdFailed() {
            menuVisible = false;
            if (menuAdListener != null) {
                menuAdListener.onAdFailed();
            }
        }
    };

    public AdMenuHelper(Activity activity, BalloonsView balloonsView, MenuAdListener menuAdListener) {
        this.context = activity;
        this.balloonsView = balloonsView;
        this.menuAdListener = menuAdListener;
        adLoader = AdManager.getInstance(activity);
        adLoader.setAdListener(MENU_AD_ID, adCallback);
        adLoader.requestAd(MENU_AD_ID);
    }

    /** Asks for the menu ad again. */
    public void refreshMenu() {
        adLoader.requestAd(MENU_AD_ID);
    }
}
