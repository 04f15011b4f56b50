package com.ralrobex.booster.security.battery.memory.animal;

import android.view.View;

final class TigerBL$4 implements View.OnClickListener {
    final TigerBL owner;

    TigerBL$4(TigerBL bl) {
        this.owner = bl;
    }

    @Override
    public final void onClick(View v) {
        // Empties the input and reapplies the filter with an empty query.
        this.owner.searchInput.setText("");
        this.owner.filter("");
    }
}
