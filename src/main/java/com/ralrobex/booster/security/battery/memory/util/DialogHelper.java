/*
 * Builds ConfirmDialog instances with positive and negative buttons and returns the result of
 * create(). showDialog fills in title and message text, while showViewDialog puts a
 * caller-supplied view in place of the dialog's content.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.traffic.dialog.ConfirmDialog;

public final class DialogHelper {

    public static ConfirmDialog showDialog(Context context, String title,
                                           String message, int okTextId, View.OnClickListener onPositiveButtonClickListener,
                                           int cancelTextId, View.OnClickListener onNegativeButtonClickListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // Title and message are set only when the dialog exposes those views, so a missing view
        // drops the text without error.
        if (dialog.titleView != null) {
            dialog.titleView.setText(title);
        }
        if (dialog.messageView != null) {
            dialog.messageView.setText(message);
        }
        return dialog.setPositiveButton(okTextId, onPositiveButtonClickListener)
                .setNegativeButton(cancelTextId, onNegativeButtonClickListener)
                .create();
    }

    public static ConfirmDialog showViewDialog(Context context, View view,
                                               int okTextId, View.OnClickListener onPositiveButtonClickListener,
                                               int cancelTextId, View.OnClickListener onNegativeButtonClickListener) {
        ConfirmDialog dialog = new ConfirmDialog(context)
                .setPositiveButton(okTextId, onPositiveButtonClickListener)
                .setNegativeButton(cancelTextId, onNegativeButtonClickListener);
        // Clearing the container first leaves the supplied view as its only child.
        dialog.container.removeAllViews();
        dialog.container.addView(view);
        return dialog.create();
    }
}
