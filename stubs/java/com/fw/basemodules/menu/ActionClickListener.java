// Stands in for the maker's SDK click on the ad menu entry: it opens the menu ad, which never fills, so there is nothing to open.
package com.fw.basemodules.menu;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    final AdMenuHelper helper;

    public ActionClickListener(AdMenuHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
    }
}
