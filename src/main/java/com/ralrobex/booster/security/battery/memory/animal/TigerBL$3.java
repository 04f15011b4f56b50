package com.ralrobex.booster.security.battery.memory.animal;

import android.view.KeyEvent;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

final class TigerBL$3 implements View.OnKeyListener {
    final TigerBL owner;

    TigerBL$3(TigerBL bl) {
        this.owner = bl;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Enter key-down is handled. Other keys and the key-up return false so they pass
        // through.
        if (event.getAction() != KeyEvent.ACTION_DOWN
                || keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Enter is still consumed when searchInput is null.
        if (this.owner.searchInput != null) {
            String result = this.owner.searchInput.getText().toString();
            this.owner.filter(result);
            BoosterUtils.hideKeyboard(this.owner);
        }
        return true;
    }
}
