/*
 * RecyclerView adapter over activity.infoItems, a list of AppCategoryBean groups. Since
 * getItemViewType returns the position, onCreateViewHolder can read the group at viewType and
 * inflate exactly as many rows as that group has children. onBindViewHolder then fills those rows
 * by index and looks up the group's icon in activity.iconResources by the group's key.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.AppCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per device info group: its icon, its title and one label/value row per item. The view
 * type is the position, so each card is made with as many rows as its group has items.
 */
final class InfoAdapter extends RecyclerView.Adapter {
    final DeviceInfoActivity activity;

    InfoAdapter(DeviceInfoActivity activity) {
        this.activity = activity;
    }

    static final class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        /**
         * Filled once in the constructor; binding relies on its size matching the children of the
         * group at the same position.
         */
        List<RelativeLayout> rows = new ArrayList<RelativeLayout>();

        InfoViewHolder(DeviceInfoActivity activity, View itemView, int itemCount) {
            super(itemView);
            LinearLayout itemRoot = (LinearLayout) itemView.findViewById(R.id.item_root);
            titleView = (TextView) itemRoot.findViewById(R.id.title);
            iconView = (ImageView) itemRoot.findViewById(R.id.icon);
            for (int i = 0; i < itemCount; i++) {
                RelativeLayout row = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.device_info_list_item_meta, null);
                // the last row hides its divider
                row.findViewById(R.id.divider).setVisibility(i == itemCount - 1 ? View.GONE : View.VISIBLE);
                rows.add(row);
                itemRoot.addView(row);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.device_info_list_item, null);
        // viewType equals the position, so viewType 2 reads infoItems.get(2); a group with 4
        // children yields a card of 4 rows, and the last row has its divider hidden.
        AppCategoryBean group = (AppCategoryBean) activity.infoItems.get(viewType);
        return new InfoViewHolder(activity, itemView, group.children.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        InfoViewHolder holder = (InfoViewHolder) viewHolder;
        AppCategoryBean group = (AppCategoryBean) activity.infoItems.get(position);
        holder.titleView.setText(group.title);
        // Unboxing needs an entry in iconResources for every group key; a value of 0 or less
        // leaves the icon as the layout has it.
        int resId = (Integer) activity.iconResources.get(group.key);
        if (resId > 0) {
            holder.iconView.setImageResource(resId);
        }
        // The row count was taken from this same group when the holder was made, so each index has
        // a child.
        for (int i = 0; i < holder.rows.size(); i++) {
            RelativeLayout row = holder.rows.get(i);
            AppCategoryBean.CategoryItem info = group.children.get(i);
            ((TextView) row.findViewById(R.id.name)).setText(info.label);
            ((TextView) row.findViewById(R.id.value)).setText(info.path);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, a recycled holder is only reused for the same position,
        // so its row count always fits its group.
        return position;
    }

    @Override
    public int getItemCount() {
        return activity.infoItems.size();
    }
}
