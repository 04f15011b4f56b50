// Stands in for the maker's SDK scheduler of one delayed ad.
package com.fw.basemodules.ad.scheduler;

import android.content.Context;

import com.fw.basemodules.ad.model.type.StandardAd;

public class AdScheduler {
    public final Context context;
    public final StandardAd ad;
    /** Set by the app when the ad should come after the short wait. */
    public boolean quickShow;

    public AdScheduler(Context context, StandardAd ad) {
        this.context = context;
        this.ad = ad;
    }
}
