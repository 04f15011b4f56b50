// Stands in for the maker's SDK listener of the ad menu entry; the app's implementation is its own.
package com.fw.basemodules.menu;

public interface MenuAdListener {
    /** The menu ad did not load, so the menu shows no ad entry. */
    default void onAdFailed() {
    }
}
