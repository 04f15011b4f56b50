/*
 * Settings screen for the app lock, with three controls. One row opens CarrotPt with the
 * change-pattern action. Another row shows a single-choice dialog of seven relock delays, saves
 * the confirmed one under "app_lock_delay_time" in the default shared preferences and posts a
 * LockSettingsChangedEvent. A switch writes "app_lock_hide_track" each time it is toggled. The
 * delayRelockTime field carries the current delay between dialog openings, so each dialog starts
 * with the saved value checked.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.c.LockSettingsChangedEvent;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class CarrotSt extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Loaded from BoosterUtils in onCreate and replaced when a choice is confirmed; it decides
     * which item the dialog shows as checked.
     */
    long delayRelockTime;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.setting));
        LinearLayout changePatternLayout = (LinearLayout) findViewById(R.id.change_pattern_it);
        changePatternLayout.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                Intent intent = new Intent(CarrotPt.ACTION_CHANGE_PATTERN, null, CarrotSt.this, CarrotPt.class);
                startActivity(intent);
            }
        });
        LinearLayout delayRelock = (LinearLayout) findViewById(R.id.delay_relock_item);
        final TextView delayRelockValue = (TextView) findViewById(R.id.delay_relock_value);
        delayRelockTime = BoosterUtils.getAppLockDelayTime(this);
        delayRelockValue.setText(BoosterUtils.formatLockDelay(this, delayRelockTime));
        delayRelock.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View v) {
                // The seven selectable delays; their order here is the order of the list and gives
                // the index each dialog callback receives.
                final long values[] = new long[7];
                values[0] = -1L;
                values[1] = 0L;
                values[2] = 15L;
                values[3] = 30L;
                values[4] = 60L;
                values[5] = 180L;
                values[6] = 300L;
                // Maps each delay back to its list position, so a stored delay can become the
                // checked index; for example a stored 60 maps to index 4.
                HashMap stringValMap = new HashMap();
                final String stringValues[] = new String[7];
                for (int i = 0; i < 7; i++) {
                    long val = values[i];
                    stringValues[i] = BoosterUtils.formatLockDelay(CarrotSt.this, val);
                    stringValMap.put(Long.valueOf(val), Integer.valueOf(i));
                }

                // The stored delay must be one of the seven values, otherwise the map returns null
                // and unboxing it throws.
                int currIndex = ((Integer) stringValMap.get(Long.valueOf(delayRelockTime))).intValue();
                // One-element arrays let the anonymous listeners change the pending choice, since
                // they can only capture final locals.
                final String stringVal[] = new String[1];
                final long longVal[] = new long[1];
                // start from the current delay so confirming without a new choice keeps it
                stringVal[0] = stringValues[currIndex];
                longVal[0] = values[currIndex];
                AlertDialog.Builder builder = (new AlertDialog.Builder(CarrotSt.this)).setTitle(getString(R.string.delay_relock_title));
                android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {

                    // Tapping an item only records a pending choice; nothing is saved until OK is
                    // pressed.
                    public final void onClick(DialogInterface dialog, int id) {
                        stringVal[0] = stringValues[id];
                        longVal[0] = values[id];
                    }
                };
                // single-choice list with the current delay checked
                builder.setSingleChoiceItems(stringValues, currIndex, onClickListener);
                android.content.DialogInterface.OnClickListener positiveListener = new android.content.DialogInterface.OnClickListener() {

                    // On OK the label, the preference, the event and the cached field are all
                    // updated; Cancel has a null listener, so a pending choice is simply dropped.
                    public final void onClick(DialogInterface dialog, int id) {
                        delayRelockValue.setText(stringVal[0]);
                        CarrotSt st = CarrotSt.this;
                        if (st != null) {
                            PreferenceManager.getDefaultSharedPreferences(st).edit().putLong("app_lock_delay_time", longVal[0]).commit();
                            EventBus.getDefault().post(new LockSettingsChangedEvent());
                        }
                        // Keeps the field in step with the preference, so the next dialog opens
                        // with this delay checked.
                        delayRelockTime = longVal[0];
                    }
                };
                builder.setPositiveButton(getString(R.string.ok), positiveListener).setNegativeButton(getString(R.string.cancel), null).show();
            }

        }
        );
        SwitchCompat hideTrackSwitcher = (SwitchCompat) findViewById(R.id.hide_lock_switcher);
        // The switch starts from the stored flag, and every change is written right away with a
        // synchronous commit.
        hideTrackSwitcher.setChecked(BoosterUtils.isAppLockHideTrack(this));
        hideTrackSwitcher.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

            public final void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
                CarrotSt st = CarrotSt.this;
                if (st != null) {
                    PreferenceManager.getDefaultSharedPreferences(st).edit().putBoolean("app_lock_hide_track", checked).commit();
                }
            }

        }
        );
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean finish = false;
        // The toolbar's back arrow closes the screen; any other item goes to the default handling.
        switch (item.getItemId()) {
            default:
                finish = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                finish();
                finish = true;
                break;
        }
        return finish;
    }

    protected void onResume() {
        super.onResume();
    }

}
