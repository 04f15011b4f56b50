package com.ralrobex.booster.security.battery.memory.animal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class TigerBL$2 implements TextWatcher {
    final TigerBL owner;

    TigerBL$2(TigerBL bl) {
        this.owner = bl;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence.length() > 0) {
            this.owner.clearButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the clear button's space, so the input does not
            // shift when it appears.
            this.owner.clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The filter runs on every edit, using the input's current text rather than the Editable
        // argument.
        this.owner.filter(this.owner.searchInput.getText().toString());
    }
}
