/*
 * Shared base for the app's activities: onCreate applies a theme id passed in the launching
 * intent, turns on the action bar's up button and reapplies a locale saved by BoosterUtils to the
 * resources. Up and back both go through navigateBack, which pops the fragment back stack first.
 * Otherwise it either finishes the activity or, for a task root other than Lion, restarts the app
 * at Lion in a fresh task.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

import java.util.Locale;

public abstract class BaseActivity extends com.fw.basemodules.animal.BaseActivity {
    private int themeId;

    protected void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        boolean themeApplied = false;
        if (intent != null) {
            // A theme id of 0 or less, including a missing extra, leaves the manifest theme in
            // place.
            this.themeId = intent.getIntExtra("EXTRA_THEME_ID", 0);
            if (this.themeId > 0) {
                themeApplied = true;
                // setTheme runs before super.onCreate because a theme must be set before any views
                // are created.
                setTheme(this.themeId);
            }
        }
        if (!themeApplied) {
            this.themeId = 0;
            if (this.themeId > 0) {
                setTheme(this.themeId);
            }
        }
        super.onCreate(bundle);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(null)) {
                actionBar.setTitle(null);
            }
            actionBar.setHomeButtonEnabled(true);
        }
        if (this != null) {
            try {
                Locale savedLocale = BoosterUtils.getSavedLocale(this);
                if (savedLocale != null) {
                    Resources resources = getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    // The saved locale is written into the Resources configuration after
                    // super.onCreate; any exception while reading or applying it is ignored, and
                    // the current locale stays.
                    configuration.locale = savedLocale;
                    resources.updateConfiguration(configuration, displayMetrics);
                }
            } catch (Exception e) {
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item is reported as handled, including home when navigateBack finishes or restarts
        // rather than popping.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                if (navigateBack()) {
                    return true;
                }
                break;
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // When navigateBack returns false, the back key still reaches
        // super.onKeyDown.
        if (keyCode != KeyEvent.KEYCODE_BACK || !navigateBack()) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }

    /**
     * Returns true only when a back-stack entry was popped; false means the activity is finishing
     * or handing off to Lion. A task root that is not Lion starts Lion with NEW_TASK and
     * CLEAR_TASK, so Lion becomes the only activity of a fresh task.
     */
    private boolean navigateBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        if (!(this instanceof Lion) && isTaskRoot()) {
            Intent intent = new Intent(this, Lion.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // CLEAR_TASK exists only from Honeycomb (API 11), so on older versions this activity
            // finishes itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && this != null && !(this instanceof Lion)) {
                finish();
            }
        } else {
            finish();
        }
        return false;
    }
}
