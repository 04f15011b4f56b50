/*
 * Rows appear in the order addItem is called, each with its own icon, text and click listener;
 * nothing here shows the dialog, which is left to Dialog's own show.
 */
package com.ralrobex.booster.security.battery.memory.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * A list of actions for one item. Each entry is an operation_dialog_item row added to
 * itemContainer.
 */
public class OperationDialog extends Dialog {
    public LayoutInflater inflater;
    public Context context;
    public ViewGroup itemContainer;

    public OperationDialog(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.operation_dialog);
        itemContainer = (ViewGroup) findViewById(R.id.operation_item_container);
    }

    public void addItem(int iconRes, int textRes, View.OnClickListener listener) {
        // Inflated against itemContainer so it gets that container's layout params, but not
        // attached, since addView below attaches it.
        View itemView = inflater.inflate(R.layout.operation_dialog_item, itemContainer, false);
        ((ImageView) itemView.findViewById(R.id.action_icon)).setImageResource(iconRes);
        ((TextView) itemView.findViewById(R.id.action_text)).setText(context.getString(textRes));
        // The click listener receives the row view; the dialog stays open unless the listener
        // dismisses it.
        itemView.setOnClickListener(listener);
        itemContainer.addView(itemView);
    }
}
