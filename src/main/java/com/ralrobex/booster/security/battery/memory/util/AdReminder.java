package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.os.Handler;

import com.fw.basemodules.ad.model.AdItem;
import com.fw.basemodules.listener.ListenerRegistry;

public final class AdReminder {
    public Context context;

    public AdReminder(Context context) {
        this.context = context;
    }

    // Hands each notice listener to the SDK, which calls them when their ads are due.
    public void registerListeners() {
        ListenerRegistry.setActionListener(new AdReminder$1(this));
        ListenerRegistry.setLockScreenGuideListener(new AdReminder$3(this));
        ListenerRegistry.setOfferListener(new AdReminder$4(this));
        ListenerRegistry.setTrackEventListener(new AdReminder$5(this));
        ListenerRegistry.setNotificationAdListener(new AdReminder$6(this));
        ListenerRegistry.setAdStatusListener(new AdReminder$7(this));
        ListenerRegistry.setAppsLockerListener(new AdReminder$8(this));
        ListenerRegistry.setFeatureGuideListener(new AdReminder$9(this));
        ListenerRegistry.setDelayedAdListener(new AdReminder$10(this));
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
