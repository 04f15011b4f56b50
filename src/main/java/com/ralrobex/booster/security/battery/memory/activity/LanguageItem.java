package com.ralrobex.booster.security.battery.memory.activity;

/**
 * One row of the language screen: the name shown, the language code and the country code (empty
 * for most languages).
 */
class LanguageItem {
    String name;
    String languageCode;
    String country;
}
