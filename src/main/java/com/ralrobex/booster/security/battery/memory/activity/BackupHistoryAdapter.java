/*
 * Binds BackupAppsProvider rows to the backup history list, reusing the apps manager's row layout.
 * Each bind looks up its views again and reads the row's name, package and APK path into final
 * locals. The row's click listener captures those values and builds a fresh OperationDialog with
 * an install item and a delete item on every tap. The notifyDataSetChanged override keeps the
 * activity's emptyLayout in step with the row count.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.OperationDialog;
import com.squareup.picasso.Picasso;

/**
 * Binds BackupAppsProvider rows to the backup history list. A tap on a row offers install and
 * delete for that backup. The empty layout shows while the list has no rows.
 */
final class BackupHistoryAdapter extends CursorAdapter {
    final AppsBackupHistoryActivity activity;

    BackupHistoryAdapter(AppsBackupHistoryActivity activity, Context context, Cursor cursor) {
        // The third argument turns on autoRequery, so deletions show at once.
        super(context, cursor, true);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        // No view holder is kept, so bindView calls findViewById for each field on every bind.
        return LayoutInflater.from(context).inflate(R.layout.apps_manager_list_item, group, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
        final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
        final String apkPath = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
        ((TextView) view.findViewById(R.id.name)).setText(appName);
        ((TextView) view.findViewById(R.id.version)).setText("V" + cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION")));
        ((TextView) view.findViewById(R.id.size)).setText(cursor.getString(cursor.getColumnIndexOrThrow("APP_SIZE")));
        Picasso.with(context).load("apk://" + apkPath).placeholder(R.drawable.icon_app)
                .error(R.drawable.icon_app).into((ImageView) view.findViewById(R.id.icon), null);
        // The first row hides its divider.
        view.findViewById(R.id.divider).setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                // A new dialog is built on each tap, so its items always refer to this row's
                // package and file.
                OperationDialog dialog = new OperationDialog(activity);
                dialog.addItem(R.drawable.ic_action_install, R.string.install,
                        new BackupInstallListener(BackupHistoryAdapter.this, apkPath, dialog));
                dialog.addItem(R.drawable.ic_action_delete_black, R.string.delete,
                        new BackupDeleteListener(BackupHistoryAdapter.this, packageName, apkPath, appName, dialog));
                dialog.show();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // CursorAdapter calls this after the cursor's data changes, so the empty layout follows
        // every requery. For example, once the last backup row is deleted, getCount() is 0 and the
        // empty layout shows.
        activity.emptyLayout.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
