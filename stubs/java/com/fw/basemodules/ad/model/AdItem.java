// Stands in for the maker's SDK scheduled ad handed to the app's listeners; the ad stand-in never makes one.
package com.fw.basemodules.ad.model;

import android.content.Context;

import com.fw.basemodules.ad.notify.NotifyCallback;

public abstract class AdItem extends NotifyCallback {
    /** The SDK's state of this ad; the app sets 0 to give it back unshown. */
    public int status;
    public Context context;

    public abstract boolean show();

    public abstract long getInterval();

    @Override
    public void onShown() {
        show();
    }
}
