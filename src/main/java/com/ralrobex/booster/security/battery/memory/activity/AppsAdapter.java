/*
 * Binds AppsProvider cursor rows to the apps manager list and routes row gestures into
 * AppsManagerActivity. It shares that activity's selectionMode, selectionManager, totalSize and
 * backedUpKeys. newView inflates a row and stores an AppViewHolder in its tag, and bindView reads
 * it back. bindView reads the row's columns into final locals so each click listener keeps the
 * values of the row it was bound for. Taps go to onAppChecked. A long press enters selection mode
 * and keeps totalSize in step with the selected apps.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.squareup.picasso.Picasso;

/**
 * Rows of the installed apps (AppsProvider). A tap picks the app (in selection mode it toggles
 * it), a long press starts selection mode; a row whose version has a backup shows the backed logo.
 */
final class AppsAdapter extends CursorAdapter {
    final AppsManagerActivity activity;

    AppsAdapter(AppsManagerActivity activity, Context context, Cursor cursor) {
        // Passing true turns on autoRequery, so the list refreshes when the provider's data
        // changes.
        super(context, cursor, true);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.apps_manager_list_item, parent, false);
        // The holder is looked up once here, so bindView on a recycled view needs no findViewById
        // calls.
        AppViewHolder holder = new AppViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.name);
        holder.sizeText = (TextView) view.findViewById(R.id.size);
        holder.versionText = (TextView) view.findViewById(R.id.version);
        holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
        holder.moreView = view.findViewById(R.id.more);
        holder.iconView = (ImageView) view.findViewById(R.id.icon);
        holder.backedLogo = (ImageView) view.findViewById(R.id.backed_logo);
        holder.optionLayout = (LinearLayout) view.findViewById(R.id.app_option_layout);
        holder.divider = view.findViewById(R.id.divider);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag was set in newView, so every view reaching bindView carries a holder.
        AppViewHolder holder = (AppViewHolder) view.getTag();
        final String apkPath = cursor.getString(cursor.getColumnIndexOrThrow("APP_APK_PATH"));
        final String appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
        final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
        final String version = cursor.getString(cursor.getColumnIndexOrThrow("APP_VERSION"));
        final long size = cursor.getLong(cursor.getColumnIndexOrThrow("APP_SIZE_VALUE"));
        final int appType = cursor.getInt(cursor.getColumnIndexOrThrow("APP_TYPE"));
        holder.nameText.setText(appName);
        holder.sizeText.setText(cursor.getString(cursor.getColumnIndexOrThrow("APP_SIZE")));
        holder.versionText.setText("V" + version);
        if (holder.iconView.getTag() == null || !holder.iconView.getTag().equals("pkg://" + packageName)) {
            Picasso.with(activity).load("pkg://" + packageName).error(R.drawable.icon_app)
                    .placeholder(R.drawable.icon_app).into(holder.iconView, null);
            holder.iconView.setTag("pkg://" + packageName);
        }
        // The keys are packageName:version, as LoadAppsTask reads them from the backups.
        holder.backedLogo.setVisibility(activity.backedUpKeys.contains(packageName + ":" + version)
                ? View.VISIBLE : View.GONE);
        // The check state is refreshed on every bind because recycled rows keep the look of the
        // app they showed before.
        activity.updateCheckbox(view, packageName);
        // Row 0 hides its divider, so no line sits above the first item.
        holder.divider.setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                activity.onAppChecked(appName, version, size, apkPath, packageName, appType);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clicked) {
                // The bean is built before the checks below but is only used if the app is not
                // already selected.
                AppBean bean = AppsManagerActivity.buildAppBean(appName, version, size, apkPath, packageName, appType);
                // A long press on an app that is already selected, or one made before a selection
                // manager exists, does nothing except consume the event.
                if (activity.selectionManager != null && !activity.selectionManager.isSelected(packageName)) {
                    // The first long press outside selection mode starts a fresh selection:
                    // totalSize goes to 0 and earlier picks are cleared.
                    if (!activity.selectionMode) {
                        activity.totalSize = 0L;
                        activity.clearSelection();
                        activity.selectionMode = true;
                    }
                    // toggleSelection returning true means the app was added. For example,
                    // long-pressing a 5 MB app outside selection mode leaves totalSize at 0 + 5
                    // MB.
                    if (activity.selectionManager.toggleSelection(bean)) {
                        activity.totalSize += size;
                    } else {
                        activity.totalSize -= size;
                    }
                    // Only the pressed row is redrawn here; other rows update on their next bind.
                    activity.updateCheckbox(clicked, packageName);
                }
                return true;
            }
        });
        // In selection mode the option area has no ripple background and acts exactly like a tap
        // on the row.
        if (activity.selectionMode) {
            holder.optionLayout.setBackgroundResource(0);
            holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    activity.onAppChecked(appName, version, size, apkPath, packageName, appType);
                }
            });
        } else {
            // Outside selection mode the option area gets the theme's selectableItemBackground,
            // resolved to a resource id so it can be set like any drawable.
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
            holder.optionLayout.setBackgroundResource(value.resourceId);
            holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Here the option area clears selectionMode and toggles this one app in the
                    // selection manager directly, without going through onAppChecked or touching
                    // totalSize.
                    activity.selectionMode = false;
                    activity.selectionManager.toggleSelection(
                            AppsManagerActivity.buildAppBean(appName, version, size, apkPath, packageName, appType));
                }
            });
        }
    }
}
