/*
 * An array adapter that draws each summary row from a second list of SummaryItem objects,
 * inflating the row layout only when no recycled view is passed in.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

import java.util.List;

/**
 * The rows of the clean summary, a name and a value each.
 */
final class SummaryAdapter extends ArrayAdapter {
    final CleanActivity activity;
    final List items;

    SummaryAdapter(CleanActivity activity, Context context, List objects, List items) {
        // Resource id 0 is passed because getView inflates its own layout. The row count comes
        // from objects, while the row text is read from items, so items must hold at least as many
        // entries as objects.
        super(context, 0, objects);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.clean_summary_list_item, parent, false);
        }
        SummaryItem item = (SummaryItem) items.get(position);
        ((TextView) convertView.findViewById(R.id.summary_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.summary_value)).setText(item.value);
        return convertView;
    }
}
