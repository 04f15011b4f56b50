package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one apps-manager row, looked up once and kept in the row's tag.
 */
final class AppViewHolder {
    TextView nameText;
    TextView versionText;
    TextView sizeText;
    ImageView iconView;
    ImageView checkbox;
    View moreView;
    ImageView backedLogo;
    LinearLayout optionLayout;
    View divider;
}
