/*
 * Single-choice handler for the relock-delay dialog. labels and delays are parallel arrays indexed
 * by the clicked row. The one-element arrays selectedLabel and selectedDelay act as holders that
 * DelayRelockConfirmListener reads when OK is pressed.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.DialogInterface;

/**
 * Remembers the row picked in the relock-delay list until OK is pressed.
 */
final class DelayRelockChoiceListener implements DialogInterface.OnClickListener {
    final AppLockSettingsActivity activity;
    final String[] selectedLabel;
    final String[] labels;
    final long[] selectedDelay;
    final long[] delays;

    DelayRelockChoiceListener(AppLockSettingsActivity activity, String[] selectedLabel, String[] labels,
            long[] selectedDelay, long[] delays) {
        this.activity = activity;
        this.selectedLabel = selectedLabel;
        this.labels = labels;
        this.selectedDelay = selectedDelay;
        this.delays = delays;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into both arrays; a click only overwrites the shared
        // holders, and nothing is saved here.
        selectedLabel[0] = labels[which];
        selectedDelay[0] = delays[which];
    }
}
