/*
 * Shows the charge reminder layout as a plain activity with the enter transition turned off. Its
 * close button, OK button and checkbox row go to listener classes built with this activity, and
 * each create records a lockscreen_guide notification click. checked starts true, and the back key
 * is swallowed, so back does not close the screen.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;

public class LockChargeNotifyActivity extends Activity {
    ImageView checkbox;
    boolean checked = true;
    private LinearLayout checkboxLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the enter animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.dialog_charge_reminder);

        checkboxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        checkbox = (ImageView) findViewById(R.id.checkbox);

        findViewById(R.id.close_btn).setOnClickListener(new ChargeCloseClickListener(this));

        findViewById(R.id.ok_btn).setOnClickListener(new ChargeOkClickListener(this));

        checkboxLayout.setOnClickListener(new ChargeCheckboxClickListener(this));

        StatsTracker.getInstance(this).track("lockscreen_guide", "notification", "click");
    }

    @Override
    public void onBackPressed() {
        // the back key is ignored
    }

}
