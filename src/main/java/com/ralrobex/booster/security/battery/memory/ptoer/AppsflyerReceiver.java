/*
 * Handles the install-referrer broadcast only once per process, guarded by a static flag shared by
 * all instances. When the referrer is non-empty, a separate thread reports it after a three-second
 * delay. The referrer is also stored in the default shared preferences under "INST_SRC_BP", and
 * MgBSS is started on a pool thread.
 */
package com.ralrobex.booster.security.battery.memory.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fw.basemodules.ptoes.MgBSS;
import com.fw.basemodules.tracking.EventTracker;

import java.util.concurrent.Executors;

public class AppsflyerReceiver extends BroadcastReceiver {
    /**
     * The flag is set before the referrer is read, so a first broadcast with an empty referrer
     * still blocks every later one until the process restarts.
     */
    public static boolean referrerHandled = false;
    private Handler handler;

    public AppsflyerReceiver() {
        handler = new Handler();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && !referrerHandled) {
            referrerHandled = true;
            final String referrer = intent.getStringExtra("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                (new Thread() {
                    @Override
                    public final void run() {
                        try {
                            // The delay is 3000 ms; an interrupt only prints the trace and the
                            // report still goes out.
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventTracker.reportReferrer(context, referrer);
                    }
                }).start();

                // apply() writes asynchronously, so onReceive can return before the value reaches
                // disk.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("INST_SRC_BP", referrer).apply();
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public final void run() {
                        MgBSS.start(context);
                    }
                });
            }
        }
    }
}
