package com.ralrobex.booster.security.battery.memory.activity;

/**
 * The underlined privacy link of the guide's agreement line; a tap opens the policy page,
 * as the terms link does.
 */
final class PrivacyClickableSpan extends TermsClickableSpan {

    PrivacyClickableSpan(GuideActivity activity) {
        super(activity);
    }
}
