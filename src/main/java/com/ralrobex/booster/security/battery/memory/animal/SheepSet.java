/*
 * Settings screen activity. onCreate binds every row to its stored value, and each listener writes
 * a change as soon as it happens, so there is no separate save step. The lock screen goes through
 * ConnectivityUtils, the shortcut notification through BoosterUtils, ShortcutNotification and the
 * "BC" preferences, the two reminders through PrefUtils, and the CPU temperature unit through
 * BoosterUtils. Other rows open SheepAbout, LanguageSettingsActivity or SheepSwSet; the last is
 * shown only when AdCenter reports availability for a freshly initialised AdLoader. Both the back
 * key and the toolbar arrow leave through closeSettings.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.activity.LanguageSettingsActivity;
import com.ralrobex.booster.security.battery.memory.event.LocaleChangedEvent;
import com.ralrobex.booster.security.battery.memory.ptoer.ShortcutNotification;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.FlashlightManager;
import com.fw.basemodules.ad.core.AdCenter;
import com.fw.basemodules.ad.core.loader.AdLoader;
import com.fw.basemodules.utils.ConnectivityUtils;
import com.fw.basemodules.utils.PrefUtils;
import de.greenrobot.event.EventBus;

public class SheepSet extends BaseActivity {
    /**
     * Assigned in onCreate. selectCelsius and selectFahrenheit dereference both icons, so they
     * must not run before that assignment.
     */
    ImageView fahrenheitIcon;
    ImageView celsiusIcon;
    /**
     * Defaults to false when there is no intent or no extra; only closeSettings reads it.
     */
    boolean localeChanged;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Intent intent = getIntent();
        if (intent != null) {
            localeChanged = intent.getBooleanExtra("isLocaleChanged", false);
        }
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With the toolbar installed as the support action bar, taps on this icon reach
        // onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.actionbar_back);

        setTitle(getString(R.string.setting));

        findViewById(R.id.one_tap_boost_button).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                BoosterUtils.createCleanShortcut(getApplicationContext());
            }
        });
        // The checked state is set before the listener is attached, so loading the current value
        // does not trigger a write back to ConnectivityUtils.
        CheckBox lock_checkbox = (CheckBox) findViewById(R.id.lock_checkbox);
        lock_checkbox.setChecked(ConnectivityUtils.isLockScreenEnabled(this));
        lock_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConnectivityUtils.setLockScreenEnabled(getApplicationContext(), isChecked);
            }
        });
        View lock_screen_item = findViewById(R.id.lock_screen_item);
        // The lock screen option stays visible once it has been enabled at least once
        boolean lockScreenOnceOpened = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LS_ONCE_OPENED", false);
        // Example: the lock screen is enabled and the flag is false, so the flag is written. After
        // the user later disables the lock screen, the flag alone keeps the row visible.
        if (lockScreenOnceOpened || ConnectivityUtils.isLockScreenEnabled(this)) {
            if (!lockScreenOnceOpened) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("LS_ONCE_OPENED", true).apply();
            }
            lock_screen_item.setVisibility(View.VISIBLE);
            lock_checkbox = (CheckBox) findViewById(R.id.lock_checkbox);
            lock_checkbox.setChecked(ConnectivityUtils.isLockScreenEnabled(this));
            lock_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ConnectivityUtils.setLockScreenEnabled(getApplicationContext(), isChecked);
                }
            });
        } else {
            // Only the row is hidden; the checkbox keeps the listener attached above.
            lock_screen_item.setVisibility(View.GONE);
        }

        CheckBox notification_toggle_checkbox = (CheckBox) findViewById(R.id.notification_toggle_checkbox);
        notification_toggle_checkbox.setChecked(BoosterUtils.isNotifyEnabled(this));
        notification_toggle_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The current torch state is passed so that the shortcut notification is rebuilt
                // to match the flashlight.
                FlashlightManager flashlightManager = FlashlightManager.getInstance(SheepSet.this);
                if (isChecked) {
                    ShortcutNotification.showShortcutNotification(SheepSet.this, flashlightManager.isTorchOn());
                } else {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1002);
                }
                Context context = SheepSet.this;
                if (context != null) {
                    // commit writes synchronously, so the toggle is on disk before the listener
                    // returns.
                    context.getSharedPreferences("BC", Context.MODE_PRIVATE).edit().putBoolean("notify_toggle", isChecked).commit();
                }
            }
        });

        SwitchCompat boost_reminder_switcher = (SwitchCompat) findViewById(R.id.boost_reminder_switcher);
        // The default is true, so the reminder counts as on until it is first turned off.
        boost_reminder_switcher.setChecked(PrefUtils.getInstance(getApplicationContext()).getBoolean("PRO_MESSAGE_ST", true));
        boost_reminder_switcher.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils prefUtils = PrefUtils.getInstance(SheepSet.this);
                prefUtils.putBoolean("PRO_MESSAGE_ST", isChecked);
                if (!isChecked) {
                    // Only switching off records a timestamp; switching back on leaves the old
                    // value in place.
                    prefUtils.putLong("PRO_FC_CLO_LT", System.currentTimeMillis());
                }
            }
        });

        SwitchCompat junk_reminder_switcher = (SwitchCompat) findViewById(R.id.junk_reminder_switcher);
        junk_reminder_switcher.setChecked(PrefUtils.getInstance(getApplicationContext()).getBoolean("MEM_MESSAGE_ST", true));
        junk_reminder_switcher.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils prefUtils = PrefUtils.getInstance(SheepSet.this);
                prefUtils.putBoolean("MEM_MESSAGE_ST", isChecked);
                if (!isChecked) {
                    prefUtils.putLong("MEM_FC_CLO_LT", System.currentTimeMillis());
                }
            }
        });

        View temperatureUnitSwitchLayout = findViewById(R.id.temp_unit_switch_layout);
        fahrenheitIcon = (ImageView) findViewById(R.id.temp_unit_fahrenheit);
        celsiusIcon = (ImageView) findViewById(R.id.temp_unit_celsius);
        // Stored unit 0 means Celsius; any other value is shown as Fahrenheit.
        if (BoosterUtils.getCpuTempUnit(this) == 0) {
            selectCelsius();
        } else {
            selectFahrenheit();
        }
        temperatureUnitSwitchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The stored unit is read on each click rather than cached, so the toggle always
                // flips the persisted value. Example: stored 0 → 1 is written and the Fahrenheit
                // icon is selected; stored 1 → 0 and Celsius.
                if (BoosterUtils.getCpuTempUnit(SheepSet.this) == 0) {
                    BoosterUtils.setCpuTempUnit(SheepSet.this, 1);
                    selectFahrenheit();
                } else {
                    BoosterUtils.setCpuTempUnit(SheepSet.this, 0);
                    selectCelsius();
                }
            }
        });


        findViewById(R.id.about_us_item).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(SheepSet.this, SheepAbout.class));
            }
        });


        findViewById(R.id.language_item).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(SheepSet.this, LanguageSettingsActivity.class));
            }
        });

        // The loader is initialised before the availability check; the result decides only whether
        // the swipe row is visible.
        AdLoader adLoader = new AdLoader(getApplication());
        adLoader.init();
        boolean isSWAdShown = AdCenter.getInstance(getApplication())
                .isAvailable(adLoader, null);

        View swipeItem = findViewById(R.id.swipe_item);
        swipeItem.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SheepSet.this, SheepSwSet.class);
                // Mode 2 makes SheepSwSet show its panels row.
                intent.putExtra("mode", 2);
                SheepSet.this.startActivity(intent);
            }
        });
        // Visibility is set after the listener is attached, so a hidden row still keeps its click
        // handler.
        swipeItem.setVisibility(isSWAdShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Only swaps the icon drawables; the caller is responsible for persisting the unit.
     */
    final void selectFahrenheit() {
        celsiusIcon.setImageResource(R.drawable.ic_celsius_unselected);
        fahrenheitIcon.setImageResource(R.drawable.ic_fahrenheit);
    }

    final void selectCelsius() {
        celsiusIcon.setImageResource(R.drawable.ic_celsius);
        fahrenheitIcon.setImageResource(R.drawable.ic_fahrenheit_unselected);
    }

    /**
     * The event is posted before finish, and only when the screen was opened with the
     * locale-changed flag.
     */
    private void closeSettings() {
        if (localeChanged) {
            EventBus.getDefault().post(new LocaleChangedEvent());
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that leaving always passes through closeSettings
        // instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow gets the same exit path as the hardware back key.
            case android.R.id.home:
                closeSettings();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
