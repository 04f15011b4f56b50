/*
 * Hides the soft keyboard on any touch of the view it is set on.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

/**
 * A touch on an app list hides the keyboard (AppsManagerActivity, AppsStatusManagerActivity).
 */
final class ListTouchListener implements View.OnTouchListener {
    final Activity activity;

    ListTouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        BoosterUtils.hideKeyboard(activity);
        // Returning false leaves the event unconsumed, so the list still scrolls and handles taps
        // as usual.
        return false;
    }
}
