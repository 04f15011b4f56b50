package com.ralrobex.booster.security.battery.memory.offer;

import android.content.Context;

import com.fw.basemodules.offer.model.OfferInfo;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;

/**
 * Takes an offer the SDK loaded off the SDK's callback thread and records its arrival in the stats.
 */
public final class OfferLoadThread extends Thread {
    private final Context context;
    private final OfferInfo offer;

    public OfferLoadThread(Context context, OfferInfo offer) {
        this.context = context;
        this.offer = offer;
    }

    @Override
    public void run() {
        if (offer != null) {
            StatsTracker.getInstance(context).track("offer", "loaded", offer.getClass().getSimpleName());
        }
    }
}
