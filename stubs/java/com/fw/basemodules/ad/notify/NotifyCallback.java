// Stands in for the maker's SDK callback of a notice ad that a notification posts for (the app passes an ad.model.AdItem).
package com.fw.basemodules.ad.notify;

public abstract class NotifyCallback {
    /** Set to 0 by the app when the notice is given up. */
    public int state;

    public abstract void onShown();
}
