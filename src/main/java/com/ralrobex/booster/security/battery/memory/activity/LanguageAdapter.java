/*
 * Backs the language list: each row is inflated once and then reused, shows the item's name, and
 * its radio button is checked when the item's language code matches the language of the activity's
 * currentLocale, with case ignored. A tap replaces currentLocale with that row's language and
 * country, redraws the list so the mark moves, then has the activity apply it. The adapter reads
 * the activity's inflater and currentLocale directly, so both must be set before the list is first
 * drawn.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

import java.util.List;
import java.util.Locale;

/**
 * The language list. The row of the screen's current locale is marked; a tap makes that language
 * the current locale and applies it (LanguageSettingsActivity.applySelectedLocale).
 */
class LanguageAdapter extends BaseAdapter {
    private final LanguageSettingsActivity activity;
    private final List<LanguageItem> items;

    LanguageAdapter(LanguageSettingsActivity activity, List<LanguageItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.language_list_item, parent, false);
        }
        final LanguageItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.language_name)).setText(item.name);
        ((RadioButton) convertView.findViewById(R.id.language_selected)).setChecked(
                item.languageCode.equalsIgnoreCase(activity.currentLocale.getLanguage()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country is passed as it is, so an empty country gives a locale with only a
                // language, such as ("en", "").
                activity.currentLocale = new Locale(item.languageCode, item.country);
                // Redrawing before applying moves the check mark to the tapped row straight away.
                notifyDataSetChanged();
                activity.applySelectedLocale();
            }
        });
        return convertView;
    }
}
