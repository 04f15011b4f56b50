/*
 * Shows the app lock settings screen, which offers a change-pattern row, a relock delay row and a
 * hide switch, each handled by a listener object that gets this activity. onCreate reads the saved
 * delay into relockDelay and shows its label. showDelayRelockDialog later reads relockDelay to
 * preselect the matching choice, so that field must be loaded before the dialog can open. The
 * choice and confirm listeners take the dialog's shared selection arrays and the value TextView.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

import java.util.HashMap;

public class AppLockSettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Current relock delay, loaded in onCreate. It must equal one of the seven entries in
     * showDelayRelockDialog's table, or the index lookup there returns null and unboxing it throws
     * NullPointerException.
     */
    long relockDelay;

    // Single-choice dialog for the relock delay; the current delay is preselected.
    static void showDelayRelockDialog ( AppLockSettingsActivity activity, TextView delayRelockVal ) {
        // The seven fixed choices, in display order. Each label comes from
        // BoosterUtils.formatLockDelay, so the list and the settings row show the same text.
        long[] delays = { -1L, 0L, 15L, 30L, 60L, 180L, 300L };
        HashMap<Long, Integer> indexByDelay = new HashMap<> ();
        // The size 7 and the loop bound below must match the length of delays.
        String[] labels = new String[7];
        for ( int i = 0; i < 7; i++ ) {
            long delay = delays[i];
            labels[i] = BoosterUtils.formatLockDelay ( activity, delay );
            indexByDelay.put ( delay, i );
        }
        // The choice and confirm listeners both receive these one-element arrays, so they share
        // one mutable slot for the pending label and delay.
        String[] selectedLabel = new String[1];
        long[] selectedDelay = new long[1];
        // For example, relockDelay 30 maps to index 3, so "30" is checked and labels[3] and
        // delays[3] become the starting selection.
        int checkedIndex = indexByDelay.get ( activity.relockDelay );
        // Start from the current delay, so OK without a new choice keeps it.
        selectedLabel[0] = labels[checkedIndex];
        selectedDelay[0] = delays[checkedIndex];
        new AlertDialog.Builder ( activity )
                .setTitle ( activity.getString ( R.string.delay_relock_title ) )
                .setSingleChoiceItems ( labels, checkedIndex,
                        new DelayRelockChoiceListener ( activity, selectedLabel, labels, selectedDelay, delays ) )
                .setPositiveButton ( activity.getString ( R.string.ok ),
                        new DelayRelockConfirmListener ( activity, delayRelockVal, selectedLabel, selectedDelay ) )
                .setNegativeButton ( activity.getString ( R.string.cancel ), null )
                .show ();
    }

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_applock_settings );
        toolbar = (Toolbar) findViewById ( R.id.toolbar );
        setSupportActionBar ( toolbar );
        toolbar.setNavigationIcon ( R.drawable.actionbar_back );
        setTitle ( getString ( R.string.setting ) );
        LinearLayout change_pattern = (LinearLayout) findViewById ( R.id.change_pattern_it );
        change_pattern.setOnClickListener ( new ChangePatternClickListener ( this ) );
        LinearLayout delayRelock = (LinearLayout) findViewById ( R.id.delay_relock_item );
        TextView delayRelockVal = (TextView) findViewById ( R.id.delay_relock_value );
        // Reads the saved delay before the row's click listener is set, so the dialog always has a
        // value to preselect.
        relockDelay = BoosterUtils.getAppLockDelayTime ( this );
        delayRelockVal.setText ( BoosterUtils.formatLockDelay ( this, relockDelay ) );
        delayRelock.setOnClickListener ( new DelayRelockClickListener ( this, delayRelockVal ) );
        SwitchCompat hideIconSwitcher = (SwitchCompat) findViewById ( R.id.hide_lock_switcher );
        // The initial state is set before the listener is attached, so this setChecked does not
        // reach HideLockCheckListener.
        hideIconSwitcher.setChecked ( BoosterUtils.isAppLockHideTrack ( this ) );
        hideIconSwitcher.setOnCheckedChangeListener( new HideLockCheckListener( this ) );
    }


    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        int itemId = item.getItemId ();
        switch ( itemId ) {
            // The toolbar back arrow simply closes the screen.
            case android.R.id.home:
                finish ();
                return true;
            default:
                return super.onOptionsItemSelected ( item );
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();

    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
    }
}
