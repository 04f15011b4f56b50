// Stands in for the maker's SDK ad show rules: no ad ever fills, so none may show.
package com.fw.basemodules.ad.model;

import android.content.Context;

public final class AdRules {
    public static boolean canShow(Context context) {
        return false;
    }
}
