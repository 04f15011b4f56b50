package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.os.Handler;

import com.fw.basemodules.ad.model.AdItem;

public final class AdReminder {
    public Context context;

    public AdReminder(Context context) {
        this.context = context;
    }

    // Tries the boost notification again after two minutes while attempts remain.
    void retryBoostNotification(Context context, AdItem ad, int attempts) {
        if (attempts > 0) {
            new Handler().postDelayed(new AdReminder$2(this, context, ad, attempts), 120000L);
        } else {
            ad.status = 0;
        }
    }
}
