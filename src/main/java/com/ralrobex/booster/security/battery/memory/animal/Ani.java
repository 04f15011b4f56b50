/*
 * Holds an intent from its launching extra and starts it the second time the activity comes to the
 * foreground. onCreate stores the extra, onResume skips the first resume by setting the flag, and
 * onDestroy drops the reference.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launches the intent passed in "target_intent" on the second resume, then closes itself.
 */
public class Ani extends Activity {

    public Intent targetIntent;
    // Receiver that ignores everything it gets
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Starts false, so the initial onResume only arms the flag; the launch happens after the
     * activity has been covered and then resumed again.
     */
    public boolean resumed;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        targetIntent = (Intent) getIntent().getParcelableExtra("target_intent");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!resumed) {
            resumed = true;
        } else {
            startActivity(targetIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        targetIntent = null;
    }

}
