/*
 * Keeps the update dialog's shared state in static fields, so the download flag and the two button
 * references are one set for the whole process, not one per dialog. The caller fills a Builder
 * with texts, listeners and the views it found, and hands the buttons to the static setters.
 */
package com.ralrobex.booster.security.battery.memory.traffic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.traffic.InnerScrollView;

/**
 * The update dialog (layout update_dialog_new). Its Builder carries the texts, listeners and
 * views the caller fills in; the cancel and update buttons are kept here. When the new version is
 * already downloaded, the update button reads "Install".
 */
public class UpdateDialog extends Dialog {
    /**
     * Must be set before setUpdateButton: the label is chosen only when a button is passed in, and
     * changing this later does not relabel it.
     */
    private static boolean downloaded;
    private static TextView cancelButton;
    private static TextView updateButton;

    public UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void setDownloaded(boolean isDownloaded) {
        downloaded = isDownloaded;
    }

    public static void setCancelButton(TextView button) {
        cancelButton = button;
    }

    public static void setUpdateButton(TextView button) {
        updateButton = button;
        // A null button clears the stored reference and skips the label.
        if (button != null) {
            button.setText(downloaded ? R.string.update_install : R.string.update_download);
        }
    }

    public static TextView getCancelButton() {
        return cancelButton;
    }

    public static TextView getUpdateButton() {
        return updateButton;
    }

    public static class Builder {
        public Context context;
        public String versionName;
        public String versionSize;
        public String updateTime;
        public String whatsNew;
        public String downloadUrl;
        public String cancelText;
        public String updateText;
        public DialogInterface.OnClickListener updateListener;
        public DialogInterface.OnClickListener cancelListener;
        public TextView versionNameView;
        public TextView versionSizeView;
        public TextView updateTimeView;
        public TextView whatsNewView;
        public TextView failedButton;
        public ScrollView parentScrollView;
        public InnerScrollView innerScrollView;

        /**
         * The activity is kept as context; every other field starts null and is assigned directly
         * by the caller.
         */
        public Builder(Activity activity) {
            this.context = activity;
        }
    }
}
