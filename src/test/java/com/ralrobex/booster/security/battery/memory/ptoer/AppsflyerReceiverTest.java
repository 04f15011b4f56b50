/*
 * Sends the install-referrer broadcast twice in one process and expects only the first referrer to
 * be stored in the default preferences, since the receiver keeps a static referrerHandled flag.
 */
package com.ralrobex.booster.security.battery.memory.ptoer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsflyerReceiverTest {

    @Test
    public void installReferrerIsStoredOncePerProcess() {
        Application app = RuntimeEnvironment.getApplication();
        AppsflyerReceiver.referrerHandled = false; // a fresh process
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        // Runs the receiver before the second broadcast, so the first referrer is already handled
        // when the second arrives.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=other"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second value was never written: the stored referrer is still the first one.
        assertEquals("utm_source=store", PreferenceManager.getDefaultSharedPreferences(app).getString("INST_SRC_BP", null));
    }
}
