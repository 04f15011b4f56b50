/*
 * Wraps one Dialog built from confirm_dialog and exposes its title, message and container views as
 * public fields for the caller to fill. The button setters return this so calls chain, and
 * create() must come last, since it decides whether the title shows and then shows the dialog.
 */
package com.ralrobex.booster.security.battery.memory.traffic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * A two-button dialog: a title, a message (or any view put into container) and up to two
 * buttons. A text id of -1 leaves that button out. create() shows the dialog; close() and
 * dismiss() take it down.
 */
public class ConfirmDialog {
    public TextView titleView;
    public TextView messageView;
    public ViewGroup container;
    private Dialog dialog;
    private TextView positiveButton;
    private TextView negativeButton;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        // Must come before setContentView; Android refuses window feature requests once content is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        messageView = (TextView) dialog.findViewById(R.id.dialog_message);
        container = (ViewGroup) dialog.findViewById(R.id.dialog_container);
        positiveButton = (TextView) dialog.findViewById(R.id.dialog_positive_btn);
        negativeButton = (TextView) dialog.findViewById(R.id.dialog_negative_btn);
    }

    public ConfirmDialog setPositiveButton(int textId, View.OnClickListener listener) {
        bindButton(positiveButton, textId, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, View.OnClickListener listener) {
        bindButton(negativeButton, textId, listener);
        return this;
    }

    /**
     * The listener is set as given, so a click does not close the dialog unless the listener calls
     * close or dismiss.
     */
    private void bindButton(TextView button, int textId, View.OnClickListener listener) {
        if (textId == -1) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(textId);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }
    }

    public ConfirmDialog create() {
        // Checked only here: a title set after create stays hidden, and one cleared after create
        // stays visible but empty.
        if (TextUtils.isEmpty(titleView.getText())) {
            titleView.setVisibility(View.GONE);
        }
        dialog.show();
        return this;
    }

    public void close() {
        dismiss();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
