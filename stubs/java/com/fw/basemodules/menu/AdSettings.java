// Stands in for the maker's SDK ad switch: the stand-in serves no ads, so ads are off.
package com.fw.basemodules.menu;

import android.content.Context;

public final class AdSettings {
    public static boolean isDisabled(Context context) {
        return true;
    }
}
