/*
 * Runs the first-launch guide. If the SP_FIRST_TIME_INSTALL_LAUNCHER flag in the BC preferences is
 * set, the screen goes straight to MainActivity. Otherwise it wires the bottom layout, two
 * checkboxes that start checked, and a terms and privacy sentence with two clickable spans.
 * Attribution and stats tracking run on both paths. The launched flag tells onDestroy whether the
 * user left without reaching the main screen.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;

public class GuideActivity extends Activity{
	/**
	 * True once launchMain has started MainActivity; onDestroy logs a page leave only while this
	 * is false.
	 */
	private boolean launched;
	SharedPreferences prefs;
	boolean lockChecked;
	boolean termsChecked;
	View bottomLayout;
	int translationDistance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_infos);
		launched = false;
		prefs = getSharedPreferences("BC", MODE_PRIVATE);
		// Defaults to false, so without the flag the guide is shown.
		if (prefs.getBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", false)) {
			// launchMain finishes the activity, but onCreate still continues to the tracking calls
			// below.
			launchMain();
		} else {
		  bottomLayout = findViewById(R.id.bottom_layout);
		  View startLayout = findViewById(R.id.guide_start_btn_layout);
		  // Read in pixels from a dimension resource.
		  translationDistance = getResources().getDimensionPixelSize(R.dimen.guide_file_translation_distance);
		  View termsLayout = findViewById(R.id.id_terms_privacy_layout);
		  final ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
		  View lockLayout = findViewById(R.id.id_smart_lock_layout);
		  final ImageView lockCheckBox = (ImageView) findViewById(R.id.lock_checkbox);
		  bottomLayout.setOnClickListener(new BottomLayoutClickListener(this));
		  termsChecked = true;
		  // The icon is chosen from the flag, so changing the initial value keeps the picture in
		  // step.
		  checkbox.setImageResource(termsChecked ? R.drawable.ic_guide_checkbox_selected
		            : R.drawable.ic_guide_checkbox_normal);
	      checkbox.setOnClickListener(new TermsCheckboxClickListener(this, checkbox, startLayout));
	      lockChecked = true;
		  lockCheckBox.setImageResource(lockChecked ? R.drawable.ic_guide_checkbox_selected
		            : R.drawable.ic_guide_checkbox_normal);
		  lockCheckBox.setOnClickListener(new LockCheckboxClickListener(this, lockCheckBox));
		  final TextView terms = (TextView) findViewById(R.id.id_terms_privacy);
          try {
              String termsText = getString(R.string.terms);
              String privacyText = getString(R.string.privacy);
              String guideTerms = getString(R.string.guide_terms_privacy, termsText, privacyText);
              // Both words are located inside the formatted sentence, whose word order can differ
              // by locale. If either is missing, indexOf returns -1 and setSpan throws; the catch
              // then leaves the layout's own text in place.
              int i = guideTerms.indexOf(termsText);
              int j = guideTerms.indexOf(privacyText);
              SpannableString spannableString = new SpannableString(guideTerms);
              TermsClickableSpan termsClickableSpan = new TermsClickableSpan(this);
              PrivacyClickableSpan privacyClickableSpan = new PrivacyClickableSpan(this);
              spannableString.setSpan(termsClickableSpan,i,i + termsText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              spannableString.setSpan(privacyClickableSpan,j,j + privacyText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              terms.setText(spannableString);
              // LinkMovementMethod lets the ClickableSpans receive taps.
              terms.setMovementMethod(LinkMovementMethod.getInstance());
              // Tapping a link shows no highlight.
              terms.setHighlightColor(Color.TRANSPARENT);
          }catch (Exception ex) {

          }
		  EventTracker.logPageView(this, "startpage", "null");
		}
		AppsFlyerLib.setAppsFlyerKey("YOUR_DEV_KEY");
		AppsFlyerLib.sendTracking(this);
		StatsTracker tracker = StatsTracker.getInstance(this);
        // The reach event is sent only when StatsTracker says it is needed; login is tracked on
        // every onCreate.
        if(StatsTracker.needsReachReport()){
        	tracker.trackReach();
        }
        tracker.trackEvent("login");
	}

	@Override
	protected void onDestroy() {
		if (!launched) {
			EventTracker.logPageLeave(this);
		}
		super.onDestroy();
	}

	final void launchMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Set before finish, so the onDestroy that follows skips the page-leave log.
		launched = true;
		finish();
	}
}
