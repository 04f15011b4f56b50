/*
 * Shows the About screen: the app version, a feedback entry that opens an email with device
 * details in the subject, and a terms and privacy sentence whose two words are clickable links.
 * initTermsPrivacyView builds that sentence from string resources and puts a link span on the
 * first place each word occurs. The toolbar's back arrow finishes the screen, and the options menu
 * is kept empty.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.fw.basemodules.utils.AppSetUtils;

public class SheepAbout extends BaseActivity {
	private TextView versionView;

	private Toolbar toolbar;
	private TextView termsView;
	private TextView feedbackView;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.about_about_us_text));
        termsView = (TextView) findViewById(R.id.id_terms_privacy);
        versionView = (TextView) findViewById(R.id.version);
        // The label is the localized "version" string, a space, and then the version name.
        versionView.setText(getString(R.string.version) + " " + BoosterUtils.getAppVersionName(this));

        feedbackView = (TextView) findViewById(R.id.feedback);

        feedbackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String subject = getString(R.string.feedback_email_subject, AppSetUtils.getAppName(SheepAbout.this));

				// The subject ends with a suffix in the form "(BRAND MODEL_RELEASE_APPVERSION)",
				// so each feedback mail carries the device and app build.
				subject = subject + "(" + Build.BRAND + " " + Build.MODEL
						+ "_" + Build.VERSION.RELEASE + "_" + BoosterUtils.getAppVersionName(SheepAbout.this)+ ")";
				BoosterUtils.sendFeedbackEmail(SheepAbout.this, subject);
			}
		});
        // Any exception while the terms text is built leaves the view with its text from the
        // layout.
        try {
            this.initTermsPrivacyView(termsView);
        } catch (Exception e) {
        }

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()) {
            // The toolbar's back arrow comes through as android.R.id.home and closes the screen.
            case android.R.id.home: {
            	finish();
            }
            result = true;
            break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	// Clearing the menu and returning true leaves the toolbar with no option items.
    	menu.clear();
        return true;
    }

    private void initTermsPrivacyView(TextView view) {
		String str = SheepAbout.this.getString(R.string.terms_and_privacy,
				SheepAbout.this.getString(R.string.terms), SheepAbout.this.getString(R.string.privacy));
		// indexOf finds the first place each word occurs; if a word is not found it gives -1 and
		// the setSpan below throws, and the catch in onCreate absorbs that.
		int termsStart = str.indexOf(SheepAbout.this.getString(R.string.terms));
		int privacyStart = str.indexOf(SheepAbout.this.getString(R.string.privacy));
		SpannableString ss = new SpannableString(str);
		ClickableSpan termsClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							 Uri.parse("http://www.app-site.example/app/privacy_en.html"));
					SheepAbout.this.startActivity(intent);
				} catch (Exception e) {
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Each link is drawn underlined in the grey resource color instead of the default
				// link color.
				ds.setUnderlineText(true);
				ds.setColor(SheepAbout.this.getResources().getColor(R.color.black_999999));

			}
		};
		ClickableSpan privacyClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.app-site.example/app/privacy_en.html"));
					SheepAbout.this.startActivity(intent);
				} catch (Exception e) {
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
				ds.setColor(SheepAbout.this.getResources().getColor(R.color.black_999999));

			}
		};

		// Each span runs from the word's start index for the length of that word's string, so it
		// covers only that word.
		ss.setSpan(termsClickSpan, termsStart, termsStart + SheepAbout.this.getString(R.string.terms).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件
		ss.setSpan(privacyClickSpan, privacyStart, privacyStart + SheepAbout.this.getString(R.string.privacy).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		view.setText(ss);

		view.setMovementMethod(LinkMovementMethod.getInstance()); // 设置可以点击
		view.setHighlightColor(Color.TRANSPARENT); // 设置选中颜色为透明

	}

}
