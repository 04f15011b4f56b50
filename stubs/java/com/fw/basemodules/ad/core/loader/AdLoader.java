// Stands in for the maker's SDK ad set-up loader: with no ad server there is nothing to set up.
package com.fw.basemodules.ad.core.loader;

import android.content.Context;

public class AdLoader {
    final Context context;

    public AdLoader(Context context) {
        this.context = context;
    }

    /** Would fetch the ad config; without its server there is none. */
    public void init() {
    }
}
