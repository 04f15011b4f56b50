/*
 * Lists selectable languages from two parallel string arrays, display names and language codes,
 * paired by index. onCreate picks the locale to mark as current: the saved one, else the system
 * locale when its language is listed, else English. It then builds one LanguageItem per code.
 * applySelectedLocale reads currentLocale, pushes it into the app resources, saves its language
 * and country in the "BC" preferences and reopens SheepSet.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.animal.SheepSet;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingsActivity extends BaseActivity {

    private ListView languageList;

    private String[] countryNames;

    private String[] languageLocales;

    LayoutInflater inflater;

    /**
     * The locale applySelectedLocale applies. onCreate sets it, and applySelectedLocale does
     * nothing while it is null.
     */
    Locale currentLocale;

    LanguageAdapter languageAdapter;

    private Toolbar mToolbar;

    /**
     * Applies the selected locale, stores it and restarts the settings page.
     */
    void applySelectedLocale() {
        if (currentLocale != null) {
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = currentLocale;
            // Updates the configuration of this activity's resources in place, so strings loaded
            // afterwards use the new locale.
            resources.updateConfiguration(configuration, displayMetrics);
            String language = currentLocale.getLanguage();
            String country = currentLocale.getCountry();
            // With an empty language nothing is saved, but the SheepSet restart below still
            // happens.
            if (!TextUtils.isEmpty(language)) {
                try {
                    // commit writes synchronously, and an exception here is swallowed so the
                    // restart still runs.
                    getSharedPreferences("BC", MODE_PRIVATE).edit().putString("language_locale", language)
                            .putString("language_country", country).commit();
                } catch (Exception e) {
                    // Saving the locale is best effort.
                }
            }
            Intent intent = new Intent(this, SheepSet.class);
            // CLEAR_TOP removes activities above an existing SheepSet in the task, so the
            // settings page reloads with the new resources.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The extra tells SheepSet that it was reopened after a locale change.
            intent.putExtra("isLocaleChanged", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.language));

        languageList = (ListView) findViewById(R.id.language_lv);

        Resources res = getResources();
        countryNames = res.getStringArray(R.array.countries);
        languageLocales = res.getStringArray(R.array.language_locale);

        Locale selectedLocale = BoosterUtils.getSavedLocale(this);
        Locale locale = BoosterUtils.getCurrentLocale(this);

        inflater = LayoutInflater.from(this);

        // With no saved selection, the system locale (from BoosterUtils.getCurrentLocale) is used only if its
        // language is in the list; otherwise English is the default.
        if (selectedLocale == null) {
            boolean localeFound = false;
            for (String languageLocale : languageLocales) {
                // Only the language part is compared, ignoring case. Example: a system locale with
                // language "fr" counts as found when "fr" is an entry of the language_locale
                // array.
                if (languageLocale.equalsIgnoreCase(locale.getLanguage())) {
                    localeFound = true;
                    break;
                }
            }
            if (!localeFound) {
                locale = Locale.ENGLISH;
            }
        } else {
            locale = selectedLocale;
        }
        currentLocale = locale;

        languageAdapter = new LanguageAdapter(this, buildLanguageItems());
        languageList.setAdapter(languageAdapter);
    }

    private List buildLanguageItems() {
        List languageItems = new ArrayList();
        int i = 0;
        // countryNames is indexed by the same i, so the countries array must have at least as many
        // entries as language_locale.
        while (i < languageLocales.length) {
            LanguageItem item = new LanguageItem();
            item.name = countryNames[i];
            item.languageCode = languageLocales[i];
            // The country is chosen from the display name: Español maps to ES, Português to BR,
            // and हिन्दी to IN. Every other language gets an empty country, which
            // applySelectedLocale saves as it stands.
            if (countryNames[i].equalsIgnoreCase("Español")) {
                item.country = "ES";
            } else if (countryNames[i].equalsIgnoreCase("Português")) {
                item.country = "BR";
            } else if (countryNames[i].equalsIgnoreCase("हिन्दी")){
                item.country = "IN";
            } else {
                item.country = "";
            }
            languageItems.add(item);
            i++;
        }
        return languageItems;
    }
}
