package com.ralrobex.booster.security.battery.memory.animal;

import android.view.MotionEvent;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

final class TigerBL$5 implements View.OnTouchListener {
    final TigerBL owner;

    TigerBL$5(TigerBL bl) {
        this.owner = bl;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        BoosterUtils.hideKeyboard(this.owner);
        // Returns false, so after the keyboard is hidden the touch still reaches the view's normal
        // handling.
        return false;
    }
}
