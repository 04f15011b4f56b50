/*
 * Dialog-style prompt offering to turn on the charging lock screen. A checkbox row toggles the
 * checked flag and its image; OK enables the feature through ConnectivityUtils and tracks it only
 * when the flag is set, then posts ChargeGuideConfirmedEvent and closes. The close button finishes
 * without posting, and since back does nothing, these two buttons are the only ways out.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.event.ChargeGuideConfirmedEvent;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;
import com.fw.basemodules.utils.ConnectivityUtils;

import de.greenrobot.event.EventBus;

public class FoxLCN extends Activity {

    /**
     * Starts true, so OK enables the feature unless the user unticks the box first.
     */
    private boolean checked = true;
    private ImageView checkboxImage;
    private LinearLayout checkboxLayout;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // no transition animation when opening
        overridePendingTransition(0, 0);

        setContentView(R.layout.dialog_charge_reminder);

        this.checkboxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        this.checkboxImage = (ImageView) findViewById(R.id.checkbox);
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                if (FoxLCN.this.checked) {
                    ConnectivityUtils.setChargeLockScreenEnabled(FoxLCN.this, true);
                    StatsTracker.getInstance(FoxLCN.this).track("lockscreen_guide", "notification", "open");
                }
                // Posted whether or not the box was checked, so listeners learn the prompt was
                // confirmed, not whether the feature was enabled.
                EventBus.getDefault().post(new ChargeGuideConfirmedEvent());
                finish();
            }
        });

        this.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                checked = !checked;
                checkboxImage.setImageResource(checked ? R.drawable.ic_charge_guide_checkbox_selected : R.drawable.ic_charge_guide_checkbox_normal);
            }
        });
        // Tracked on every onCreate, so a recreated activity records another click.
        StatsTracker.getInstance(this).track("lockscreen_guide", "notification", "click");

    }

    // the back key is ignored
    @Override
    public void onBackPressed() {
    }

}
