/*
 * Swipe settings screen. onCreate picks a display mode from the launching intent, binds a switch
 * to SwipeManager's enabled state, and opens a trigger-method dialog from one row. The mode then
 * decides whether the panels row is shown. A switch change is stored under "se_sh" in SwipePrefs
 * and is also applied at once by enabling or disabling SwipeManager.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.TriggerMethodDialog;
import com.fw.basemodules.ad.core.loader.AdLoader;
import com.fw.si.SwipeManager;
import com.fw.si.config.SwipePrefs;

public class SheepSwSet extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Set once in onCreate: 1 hides the panels row, and any other value shows it.
     */
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sw_settings);
        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getIntExtra("mode", 1);
        } else {
            // When the screen is launched without a mode, an AdLoader is initialised and mode 2 is
            // used, so the panels row is visible.
            AdLoader adLoader = new AdLoader(getApplication());
            adLoader.init();
            mode = 2;
        }

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);


        setTitle(getString(R.string.swipe_settings));


        SwitchCompat mSwitchCompat = (SwitchCompat) findViewById(R.id.swipe_switcher);
        SwipeManager.getInstance();
        // The switch starts from SwipeManager's state and is set before the listener is attached,
        // so loading the state writes nothing.
        mSwitchCompat.setChecked(SwipeManager.isEnabled());
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SwipeManager swipeManager = SwipeManager.getInstance();
                // The preference is queued with apply before the manager is toggled, so the stored
                // flag and the live state are changed together on every switch change.
                SwipePrefs.getInstance().preferences.edit().putBoolean("se_sh", isChecked).apply();
                if (isChecked) {
                    swipeManager.enable();
                } else {
                    swipeManager.disable();
                }
            }
        });


        findViewById(R.id.trigger_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TriggerMethodDialog triggerMethodDialog = new TriggerMethodDialog(SheepSwSet.this);
                // The window is sized to the dialog's own width with wrap-content height and
                // centred before show is called.
                Window window = triggerMethodDialog.dialog.getWindow();
                window.setLayout(triggerMethodDialog.width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                triggerMethodDialog.dialog.show();
            }
        });

        findViewById(R.id.panels_setting).setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }
}
