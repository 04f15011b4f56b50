/*
 * Shows the notification cleaner's settings: a switch that stores the on/off setting and a
 * searchable list of apps whose interception flag can be flipped. onCreate wires the views and
 * listeners, then starts LoadAppsTask, which reads the app rows off the main thread and hands them
 * to onPostExecute. onPostExecute stores them in allApps and runs filter with the current search
 * text. filter rebuilds the adapter's shownApps from allApps, so list positions always refer to
 * shownApps. The static nested listeners keep the activity as owner and reach its package-private
 * fields and filter through it.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.AggregateNotificationHelper;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationDismisser;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.fw.basemodules.utils.OmAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the notification cleaner: the on/off switch and, while it is on, the apps whose
 * notifications are intercepted (AppsProvider's APP_IS_INTERCEPT_NOTIFICATION), with a search
 * box. The switch and search listeners are the nested classes AggregationSwitchListener,
 * SearchTextWatcher, SearchEnterKeyListener, ClearSearchClickListener and
 * HideKeyboardTouchListener; a row tap flips the app.
 */
public class TigerBL extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Package-private so the static nested listener classes can reach these views through their
     * owner field.
     */
    View settingsContainer;
    TextView switchStatusText;
    View clearButton;
    EditText searchInput;

    private Toolbar toolbar;
    private ListView appsList;
    private AppsAdapter adapter;
    /**
     * Starts empty, so a filter run before loading ends shows no rows; onPostExecute replaces the
     * whole list.
     */
    private List<InterceptApp> allApps = new ArrayList<InterceptApp>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.notification_cleaner_settings));

        CompoundButton switchButton = (CompoundButton) findViewById(R.id.notification_switch);
        settingsContainer = findViewById(R.id.settings_container);
        switchStatusText = (TextView) findViewById(R.id.switch_status_text);
        searchInput = (EditText) findViewById(R.id.search_input);
        clearButton = findViewById(R.id.clear_btn);
        appsList = (ListView) findViewById(R.id.apps_list);

        // The stored state is shown before the listener is set, so opening the screen changes nothing.
        boolean enabled = NotificationAggregator.isEnabled(this);
        switchButton.setChecked(enabled);
        settingsContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        switchStatusText.setText(enabled ? R.string.notification_switch_status_on : R.string.notification_switch_status_off);
        switchButton.setOnCheckedChangeListener(new AggregationSwitchListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnKeyListener(new SearchEnterKeyListener(this));
        clearButton.setOnClickListener(new ClearSearchClickListener(this));
        appsList.setOnTouchListener(new HideKeyboardTouchListener(this));

        // The adapter must exist before LoadAppsTask finishes, because onPostExecute calls filter,
        // which fills adapter.shownApps.
        adapter = new AppsAdapter();
        appsList.setAdapter(adapter);
        appsList.setOnItemClickListener(this);
        new LoadAppsTask().execute();
    }

    /**
     * Shows the apps whose name holds the text, in any case. An empty text shows them all.
     */
    void filter(String text) {
        // Example: the text " Mail " becomes "mail" and matches an app named "Gmail"; toLowerCase
        // uses the default locale.
        String query = text.trim().toLowerCase();
        // The same list object is cleared and refilled, so the adapter keeps reading the list it
        // already holds.
        adapter.shownApps.clear();
        for (InterceptApp app : allApps) {
            if (query.length() == 0 || app.appName.toLowerCase().contains(query)) {
                adapter.shownApps.add(app);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips whether the app's notifications are intercepted and stores it in its AppsProvider row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered shownApps, not allApps. With the query "ma", position 0 is
        // the first matching app. The object is shared by both lists, so the flip shows in each.
        InterceptApp app = adapter.shownApps.get(position);
        app.intercepted = !app.intercepted;
        ContentValues values = new ContentValues();
        // Written as 1 or 0; LoadAppsTask treats only 1 as intercepted.
        values.put("APP_IS_INTERCEPT_NOTIFICATION", Integer.valueOf(app.intercepted ? 1 : 0));
        // Updates every AppsProvider row whose PACKAGE_NAME equals this app's package.
        getContentResolver().update(AppsProvider.CONTENT_URI, values, "PACKAGE_NAME=?", new String[]{app.packageName});
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home closes the screen, and the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    static final class InterceptApp {
        String packageName;
        String appName;
        boolean intercepted;
    }

    /**
     * Reads the installed apps that have a launcher entry, except this one, from AppsProvider.
     */
    final class LoadAppsTask extends OmAsyncTask {

        @Override
        protected final Object doInBackground(Object... params) {
            List<InterceptApp> apps = new ArrayList<InterceptApp>();
            PackageManager packageManager = getPackageManager();
            Cursor cursor = null;
            try {
                // Skips rows flagged uninstalled and this app's own package, sorted by name
                // ignoring case. The getString and getInt indices 0 to 2 follow the order of the
                // projection array.
                cursor = getContentResolver().query(AppsProvider.CONTENT_URI,
                        new String[]{"APP_NAME", "PACKAGE_NAME", "APP_IS_INTERCEPT_NOTIFICATION"},
                        "(APP_IS_UNINSTALL != 1) AND (PACKAGE_NAME != ?)", new String[]{getPackageName()},
                        "APP_NAME COLLATE NOCASE");
                while (cursor != null && cursor.moveToNext()) {
                    InterceptApp app = new InterceptApp();
                    app.packageName = cursor.getString(1);
                    // A row with no APP_NAME is listed and searched under its package name.
                    app.appName = cursor.getString(0) != null ? cursor.getString(0) : app.packageName;
                    app.intercepted = cursor.getInt(2) == 1;
                    // Apps without a launch intent are left out even when their intercept flag is
                    // set.
                    if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                        apps.add(app);
                    }
                }
            } catch (Exception e) {
                // After a failure, the apps read so far are still returned.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return apps;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A closing screen is left alone, so no views are touched after finish.
            if (isFinishing()) {
                return;
            }
            allApps = (List<InterceptApp>) result;
            // The current search text is applied again, so text typed while loading still filters
            // the new list.
            filter(searchInput.getText().toString());
        }
    }

    final class AppsAdapter extends BaseAdapter {
        List<InterceptApp> shownApps = new ArrayList<InterceptApp>();

        @Override
        public int getCount() {
            return shownApps.size();
        }

        @Override
        public Object getItem(int position) {
            return shownApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever filter rebuilds shownApps.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row gets its name, checkbox and icon set again, so no value from its
            // earlier app stays visible.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.notification_intercept_app_item, parent, false);
            InterceptApp app = shownApps.get(position);
            ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
            ((TextView) view.findViewById(R.id.app_name)).setText(app.appName);
            ((CheckBox) view.findViewById(R.id.intercept_checkbox)).setChecked(app.intercepted);
            Picasso.with(TigerBL.this).load("pkg://" + app.packageName).placeholder(R.drawable.icon_app).into(iconView);
            return view;
        }
    }

    static final class AggregationSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final TigerBL owner;

        AggregationSwitchListener(TigerBL bl) {
            this.owner = bl;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The setting is stored before the views change. Only turning the switch off goes on
            // to call AggregateNotificationHelper.cancelAll and NotificationDismisser.dismissAll.
            NotificationAggregator.setEnabled(owner, isChecked);
            owner.settingsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            TextView textView = owner.switchStatusText;
            int statusTextId;
            if (isChecked) {
                statusTextId = R.string.notification_switch_status_on;
            } else {
                statusTextId = R.string.notification_switch_status_off;
            }
            textView.setText(statusTextId);
            if (!isChecked) {
                AggregateNotificationHelper.cancelAll(owner);
                NotificationDismisser.dismissAll(owner);
            }
        }
    }

    static final class SearchTextWatcher implements TextWatcher {
        final TigerBL owner;

        SearchTextWatcher(TigerBL bl) {
            this.owner = bl;
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // INVISIBLE keeps the clear button's space in the layout, so the search box does not
            // shift as text comes and goes.
            if (charSequence.length() > 0) {
                this.owner.clearButton.setVisibility(View.VISIBLE);
            } else {
                this.owner.clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            // Each edit re-filters with the whole current text, not the changed part.
            this.owner.filter(this.owner.searchInput.getText().toString());
        }
    }

    static final class SearchEnterKeyListener implements View.OnKeyListener {
        final TigerBL owner;

        SearchEnterKeyListener(TigerBL bl) {
            this.owner = bl;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only an Enter key-down is handled. Returning false lets every other key and the
            // key-up reach the EditText, while returning true consumes Enter.
            if (event.getAction() != KeyEvent.ACTION_DOWN
                    || keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (this.owner.searchInput != null) {
                String result = this.owner.searchInput.getText().toString();
                this.owner.filter(result);
                BoosterUtils.hideKeyboard(this.owner);
            }
            return true;
        }
    }

    static final class ClearSearchClickListener implements View.OnClickListener {
        final TigerBL owner;

        ClearSearchClickListener(TigerBL bl) {
            this.owner = bl;
        }

        @Override
        public final void onClick(View v) {
            // setText also fires SearchTextWatcher, which hides the clear button and filters with
            // the empty text; filter("") then shows every loaded app.
            this.owner.searchInput.setText("");
            this.owner.filter("");
        }
    }

    static final class HideKeyboardTouchListener implements View.OnTouchListener {
        final TigerBL owner;

        HideKeyboardTouchListener(TigerBL bl) {
            this.owner = bl;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Returns false so the list still scrolls and receives row taps after the keyboard is
            // hidden.
            BoosterUtils.hideKeyboard(this.owner);
            return false;
        }
    }
}
