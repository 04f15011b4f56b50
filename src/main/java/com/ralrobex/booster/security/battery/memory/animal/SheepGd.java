/*
 * Shows a first-launch guide, or goes straight to Lion when the "SP_FIRST_TIME_INSTALL_LAUNCHER"
 * flag in the "BC" preferences is already set. On the guide, the start area proceeds only while
 * the agreement checkbox is checked; it then stores the flag and the first-launch time and opens
 * Lion. The screen also offers a second checkbox and clickable terms and privacy links. Both paths
 * report stats at the end of onCreate, and the launched flag lets onDestroy log a page leave only
 * when the screen closes without opening Lion.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;

public class SheepGd extends Activity
{
    /**
     * Gates the start action; the agreement checkbox flips it and swaps the start button's
     * background to match.
     */
    boolean agreeChecked;
    boolean lockChecked;
    
    View bottomLayout;
    int translationDistance;
    
    SharedPreferences preferences;
    
    private boolean launched;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide_infos);
        
        // Cleared on each create, so onDestroy counts a close that happens before openMainActivity
        // as leaving the page.
        launched = false;
        
		preferences = getSharedPreferences("BC", MODE_PRIVATE);
		
		// The default is false, so a fresh install shows the guide; only the start action below
		// writes true.
		boolean first = preferences.getBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", false);
		if(first){
			// openMainActivity finishes this activity, but onCreate still runs on to the stats
			// calls below.
			openMainActivity();
		}else{
			bottomLayout = findViewById(R.id.bottom_layout);
			final View startButtonLayout = findViewById(R.id.guide_start_btn_layout);
			translationDistance = getResources().getDimensionPixelSize(R.dimen.guide_file_translation_distance);
			View termsLayout = findViewById(R.id.id_terms_privacy_layout);
			
			final ImageView agreeCheckbox = (ImageView) findViewById(R.id.checkbox);
			final ImageView lockCheckbox = (ImageView) findViewById(R.id.lock_checkbox);
			
			
			bottomLayout.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// With the agreement unchecked, clicking only logs the attempt and shows a
						// toast; nothing is stored.
						if(!agreeChecked){
							EventTracker.logPageView(SheepGd.this, "startpage", "start_no");
							Toast.makeText(SheepGd.this, getString(R.string.guide_btn_disable_toast), Toast.LENGTH_SHORT).show();
						}else{
							EventTracker.logPageView(SheepGd.this, "startpage", "start_yes");
							SharedPreferences.Editor edit = preferences.edit();
							edit.putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis());
							edit.putBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", true);
							// commit writes synchronously, so the flag is saved before Lion starts
							// and the next launch skips the guide.
							edit.commit();
							
							openMainActivity();
						}
					}
				}
			);
					
			
			// The agreement starts checked, so the start action works until the user unchecks it.
			agreeChecked = true;
			agreeCheckbox.setImageResource(agreeChecked ? R.drawable.ic_guide_checkbox_selected : R.drawable.ic_guide_checkbox_normal);
			
			agreeCheckbox.setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						agreeChecked = !agreeChecked;
						agreeCheckbox.setImageResource(agreeChecked ? R.drawable.ic_guide_checkbox_selected : R.drawable.ic_guide_checkbox_normal);
						
						if(agreeChecked){
							startButtonLayout.setBackgroundResource(R.drawable.guide_start_btn_bg);
						}else{
							startButtonLayout.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
						}
					}
				}
			);
						
			lockChecked = true;
			lockCheckbox.setImageResource(lockChecked ? R.drawable.ic_guide_checkbox_selected : R.drawable.ic_guide_checkbox_normal);
			
			lockCheckbox.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						lockChecked = !lockChecked;
						lockCheckbox.setImageResource(lockChecked ? R.drawable.ic_guide_checkbox_selected : R.drawable.ic_guide_checkbox_normal);
					}
				}
			);
			
			
			TextView termsPrivacyTv = (TextView) findViewById(R.id.id_terms_privacy);
			try {
				String termsText = getString(R.string.terms);
				String privacyText = getString(R.string.privacy);
				String text = getString(R.string.guide_terms_privacy, termsText, privacyText);
				// indexOf finds the first occurrence of each label in the formatted text. If a
				// label is absent, the -1 start makes setSpan throw, and the catch below leaves
				// the TextView with its layout text.
				int termsIndex = text.indexOf(termsText);
				int privacyIndex = text.indexOf(privacyText);

				SpannableString spannableString = new SpannableString(text);

				ClickableSpan termsClickable = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						try {
						    // Opens the page with whatever activity handles ACTION_VIEW; if none
						    // can start, the exception is ignored and the click does nothing.
						    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy_en.html"));
					        startActivity(intent);
						} catch (Exception e) {
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Overrides the default link styling: the text stays underlined but uses
						// the R.color.black_999999 color.
						ds.setUnderlineText(true);
						ds.setColor(getResources().getColor(R.color.black_999999));
					}
					
				};

				ClickableSpan privacyClickable = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						try {
						    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy_en.html"));
					        startActivity(intent);
						} catch (Exception e) {
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
						ds.setColor(getResources().getColor(R.color.black_999999));
					}
					
				};
				spannableString.setSpan(termsClickable, termsIndex, termsIndex + termsText.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(privacyClickable, privacyIndex, privacyIndex + privacyText.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				termsPrivacyTv.setText(spannableString);
				// LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
				// highlight hides the press highlight.
				termsPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
				termsPrivacyTv.setHighlightColor(Color.TRANSPARENT);
			} catch (Exception e) {
				
			}
			
			
			
			EventTracker.logPageView(SheepGd.this, "startpage", "null");
		}
		
		StatsTracker tracker = StatsTracker.getInstance(this);
		// The reach report is sent only when StatsTracker reports that one is needed, while the
		// "login" event is sent on every create, including returning users.
		if (StatsTracker.needsReachReport()) {
			tracker.trackReach();
		}
		tracker.trackEvent("login");
    }

	@Override
	protected void onDestroy()
	{
		if (!launched) {
			// Closed without opening Lion: record leaving the page.
			EventTracker.logPageLeave(SheepGd.this);
		}
		super.onDestroy();
	}
    
    /**
     * Sets launched before finish so that onDestroy skips the page-leave log.
     */
    final void openMainActivity(){
    	Intent intent = new Intent();
    	intent.setClass(SheepGd.this, Lion.class);
    	startActivity(intent);
    	launched = true;
    	finish();
    }
}
