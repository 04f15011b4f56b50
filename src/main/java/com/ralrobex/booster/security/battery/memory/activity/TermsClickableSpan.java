package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralrobex.booster.security.battery.memory.R;

/**
 * The underlined terms link of the guide's agreement line; a tap opens the policy page.
 * The privacy link is the same link (PrivacyClickableSpan).
 */
class TermsClickableSpan extends ClickableSpan {
    final GuideActivity activity;

    TermsClickableSpan(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy_en.html"));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
        ds.setColor(activity.getResources().getColor(R.color.black_999999));
    }
}
