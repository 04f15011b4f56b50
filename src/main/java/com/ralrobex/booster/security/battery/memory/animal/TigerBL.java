package com.ralrobex.booster.security.battery.memory.animal;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.fw.basemodules.utils.OmAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the notification cleaner: the on/off switch and, while it is on, the apps whose
 * notifications are intercepted (AppsProvider's APP_IS_INTERCEPT_NOTIFICATION), with a search
 * box. The switch and search listeners are the classes TigerBL$1..$5; a row tap flips the app.
 */
public class TigerBL extends BaseActivity implements AdapterView.OnItemClickListener {
    View settingsContainer;
    TextView switchStatusText;
    View clearButton;
    EditText searchInput;

    private Toolbar toolbar;
    private ListView appsList;
    private AppsAdapter adapter;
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
        switchButton.setOnCheckedChangeListener(new TigerBL$1(this));
        searchInput.addTextChangedListener(new TigerBL$2(this));
        searchInput.setOnKeyListener(new TigerBL$3(this));
        clearButton.setOnClickListener(new TigerBL$4(this));
        appsList.setOnTouchListener(new TigerBL$5(this));

        adapter = new AppsAdapter();
        appsList.setAdapter(adapter);
        appsList.setOnItemClickListener(this);
        new LoadAppsTask().execute();
    }

    /**
     * Shows the apps whose name holds the text, in any case. An empty text shows them all.
     */
    void filter(String text) {
        String query = text.trim().toLowerCase();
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
        InterceptApp app = adapter.shownApps.get(position);
        app.intercepted = !app.intercepted;
        ContentValues values = new ContentValues();
        values.put("APP_IS_INTERCEPT_NOTIFICATION", Integer.valueOf(app.intercepted ? 1 : 0));
        getContentResolver().update(AppsProvider.CONTENT_URI, values, "PACKAGE_NAME=?", new String[]{app.packageName});
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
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
                cursor = getContentResolver().query(AppsProvider.CONTENT_URI,
                        new String[]{"APP_NAME", "PACKAGE_NAME", "APP_IS_INTERCEPT_NOTIFICATION"},
                        "(APP_IS_UNINSTALL != 1) AND (PACKAGE_NAME != ?)", new String[]{getPackageName()},
                        "APP_NAME COLLATE NOCASE");
                while (cursor != null && cursor.moveToNext()) {
                    InterceptApp app = new InterceptApp();
                    app.packageName = cursor.getString(1);
                    app.appName = cursor.getString(0) != null ? cursor.getString(0) : app.packageName;
                    app.intercepted = cursor.getInt(2) == 1;
                    if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                        apps.add(app);
                    }
                }
            } catch (Exception e) {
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
            if (isFinishing()) {
                return;
            }
            allApps = (List<InterceptApp>) result;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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
}
