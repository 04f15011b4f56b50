/*
 * Runs a one-tap memory boost in a small dialog-sized window. onCreate starts an ad load for slot
 * 2 and centres a spinner box. When BoosterUtils reports the shortcut timeout has passed, the
 * spinner turns for 5 s while CleanTask sizes and kills running packages in the background.
 * Otherwise it turns for 3 s and the size is left out. Both paths then run hideRotateIcon,
 * StopRotateRunnable, ShowDoneRunnable and showDoneDialog in that order on the UI thread. The
 * static helpers and nested classes share state through the activity's package-private fields, and
 * onPause finishes the screen as soon as it loses focus.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.AdManager;
import com.fw.basemodules.ad.loader.AdResult;
import com.fw.basemodules.ad.view.AdBigImgStyle;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.HashMap;
import java.util.Iterator;

public class BoostShortCutActivity extends Activity implements OnClickListener {
	private ImageView backButton;
	ImageView rotateIcon;
	private TextView titleText;
	private AdManager adManager;
	NativeAd nativeAd;
	private CleanTask cleanTask;
	/**
	 * Number of entries the scan returned; it fills the first placeholder of the done title.
	 */
	int processCount;
	RelativeLayout shortcutLayout;
	/**
	 * Sum of the scanned per-process values. It stays 0 when no scan ran or the scan found
	 * nothing, and then showDoneDialog uses the title without a size.
	 */
	long cleanedSize;
	RelativeLayout doneDialog;
	ImageView cleanDoneIcon;
	TextView sizeText;
	TextView doneHintText;
	ImageView closeButton;
	AdBigImgStyle adView;
	RelativeLayout frameLayout;
	Animation scaleInAnimation;
	private Animation rotateAnimation;
	Animation extraAnimation;
	/**
	 * Set once showDoneDialog binds an ad.
	 */
	boolean adShown = false;
	/**
	 * Cleared only on the 3 s repeat path, which makes showDoneDialog take the fallback title.
	 */
	boolean showSize = true;

	/**
	 * Created on the thread that builds the activity, the main thread, so everything posted to it
	 * runs on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Both runnables are built once, so removeCallbacks in hideRotateIcon and onDestroy can match
	 * the exact instance that was posted.
	 */
	Runnable showDoneRunnable = new ShowDoneRunnable(this);
	Runnable stopRotateRunnable = new StopRotateRunnable(this);

	AdResult adResult;
	/**
	 * Kept in a field so onDestroy can unregister the same instance it registered.
	 */
	private AdLoadListener adListener = new AdListener(this);
    String adPlacement;

	/**
	 * Static so the runnables and listeners can open the dialog through an activity reference. The
	 * ad is bound only when adResult is set and returns a non-null ad, and that ad is cast to
	 * NativeAd.
	 */
	static void showDoneDialog(BoostShortCutActivity activity) {
		activity.doneDialog.setVisibility(View.VISIBLE);
		if (activity.adResult != null) {
			NativeAd ad = (NativeAd) activity.adResult.getAd();
			if (ad != null) {
				activity.nativeAd = ad;
				activity.adView.setVisibility(View.VISIBLE);
				activity.adView.bindAd(ad, activity.adResult.getAdSource(), activity.adPlacement);
				activity.adShown = true;
			}
		}
		activity.sizeText.setVisibility(View.VISIBLE);
		activity.cleanDoneIcon.setVisibility(View.VISIBLE);
		activity.doneHintText.setText(R.string.process_clean_done_summary);
		// Example: with 12 processes and a size formatted as "150 MB", the title is built from
		// both values, and indexOf finds "150 MB" inside it. Every span then covers start to start
		// plus the size's length. If the size text is not found in the title, sizeText keeps the
		// text it already had.
		if (activity.showSize && activity.cleanedSize > 0L) {
			String size = BoosterUtils.formatFileSize(activity.cleanedSize);
			String title = activity.getString(R.string.process_clean_done_title,
					String.valueOf(activity.processCount), size);
			TextView sizeView = activity.sizeText;
			if (sizeView != null && activity != null && !TextUtils.isEmpty(title)) {
				SpannableString spannable = new SpannableString(title);
				int start = title.indexOf(size);
				if (start != -1) {
					// enlarge and bold the freed size inside the title
					if (!TextUtils.isEmpty(spannable)) {
						// A relative size of 1.125 draws the size 12.5% larger than the rest of
						// the title.
						spannable.setSpan(new RelativeSizeSpan(1.125F), start, size.length() + start, 0);
						spannable.setSpan(new StyleSpan(Typeface.BOLD), start, size.length() + start, 0);
					}
					SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
					// The colour span is added to the builder over the same range as the size and
					// bold spans, so all three apply to the size text only.
					builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), start,
							size.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sizeView.setText(builder);
				}
			}
		} else {
			// Also reached on the 5 s path when cleanedSize is 0.
			activity.sizeText.setText(activity.getString(R.string.process_clean_done_title2));
		}
		// The animation is reloaded on each call, and its listener makes the dialog clickable only
		// after the scale-in ends.
		activity.scaleInAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
		activity.scaleInAnimation.setAnimationListener(new DoneDialogAnimationListener(activity));
		activity.doneDialog.startAnimation(activity.scaleInAnimation);
	}

	static void hideRotateIcon(BoostShortCutActivity activity) {
		// clearAnimation stops the spin at once, even if the animation's duration has not run out.
		activity.rotateIcon.clearAnimation();
		activity.rotateIcon.setVisibility(View.INVISIBLE);
		// Removing the runnable before posting it keeps at most one StopRotateRunnable queued if
		// this is called twice.
		activity.handler.removeCallbacks(activity.stopRotateRunnable);
		activity.handler.post(activity.stopRotateRunnable);
	}

	static void scanProcesses(BoostShortCutActivity activity) {
		// Runs on CleanTask's background thread. Each map value is cast to Long and summed. For
		// example, values of 40 MB and 25 MB give processCount 2 and cleanedSize 65 MB.
		// showDoneDialog later reads these fields on the UI thread.
		HashMap map = MemoryScanner.collectMemoryByProcess(activity, null);
		activity.processCount = map.size();
		activity.cleanedSize = 0L;
		Iterator iterator = map.values().iterator();
		while (iterator.hasNext()) {
			activity.cleanedSize += (Long) iterator.next();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero resources turn off the window enter transition.
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_boost_clean);

		adManager = AdManager.getInstance(getApplicationContext());
		// Slot 2 and adListener are the same pair that onDestroy unregisters.
		adManager.registerListener(2, adListener);
		adManager.loadAd(2);
        
    frameLayout = (RelativeLayout) findViewById(R.id.framelayout);
    
		shortcutLayout = (RelativeLayout) findViewById(R.id.shortcut);
		backButton = (ImageView) findViewById(R.id.clean_back);
		rotateIcon = (ImageView) findViewById(R.id.clean_rotate);
		titleText = (TextView) findViewById(R.id.text);
		doneDialog = (RelativeLayout) findViewById(R.id.done_dialog);
		cleanDoneIcon = (ImageView) findViewById(R.id.icon_clean_done);
		sizeText = (TextView) findViewById(R.id.clean_process_size);
		doneHintText = (TextView) findViewById(R.id.clean_process_done_hint);
		closeButton = (ImageView) findViewById(R.id.clean_process_close_btn);
		// ImageView's int alpha runs from 0 to 255, so 60 is about 24% opacity.
		closeButton.setAlpha(60);
		adView = (AdBigImgStyle) findViewById(R.id.ad);
		((TextView) adView.findViewById(R.id.ad_action)).setBackgroundResource(
				R.drawable.guide_start_btn_bg);

		closeButton.setOnClickListener(new CloseClickListener(this));

    // center the shortcut layout on the screen
    shortcutLayout.measure(
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int shortcutHeight = shortcutLayout.getMeasuredHeight();
    int shortcutWidth = shortcutLayout.getMeasuredWidth();
    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shortcutLayout.getLayoutParams();
  	params.leftMargin = screenWidth/2 - shortcutWidth/2;
    params.topMargin = screenHeight/2 - shortcutHeight/2;
    frameLayout.updateViewLayout(shortcutLayout, params);
		if (rotateAnimation == null) {
			rotateAnimation = AnimationUtils.loadAnimation(this,
					R.anim.boost_clean_rotate);
		}
		if (BoosterUtils.isShortcutBoostCleanTimeout(BoostShortCutActivity.this)) {
			// The 5000 ms spin matches the 5000 ms delay below, so the icon stops as
			// DelayedAdRunnable fires.
			rotateAnimation.setDuration(5000);
			rotateIcon.startAnimation(rotateAnimation);
			cleanTask = new CleanTask(this);
			cleanTask.execute(new Object[0]);
			// This Handler is separate from the handler field, so onDestroy's removeCallbacks does
			// not remove it. The runnable checks isFinishing instead.
			new Handler()
					.postDelayed(new DelayedAdRunnable(BoostShortCutActivity.this), 5000);
		} else {
			// The 3000 ms spin likewise matches the 3000 ms delay for DelayedShowDoneRunnable.
			rotateAnimation.setDuration(3000);
			rotateIcon.startAnimation(rotateAnimation);
			new Handler().postDelayed(
					new DelayedShowDoneRunnable(BoostShortCutActivity.this), 3000);
		}
		EventLogger.logBoost(BoostShortCutActivity.this, "desktop_boost");
    Display d = getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams p = getWindow().getAttributes();
    // The window is 90% of the display width; a 1080 px display gives 972 px.
    p.width = (int) (d.getWidth() * 0.9);
    getWindow().setAttributes(p);
	}

	/**
	 * Finishing in onPause means the screen never resumes after it is covered or left.
	 */
	protected void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes directly, and returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only doneDialog is given the activity as its listener here, and taps on it are absorbed
		// without closing the screen.
		if (v.getId() == R.id.done_dialog) {

		} else {
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(stopRotateRunnable);
		if (cleanTask != null) {
			// Cancelling with interrupt set may stop CleanTask in the middle of killing processes.
			cleanTask.cancel(true);
		}
		if (scaleInAnimation != null) {
			scaleInAnimation.cancel();
		}
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		if (extraAnimation != null) {
			extraAnimation.cancel();
		}
		// Same id and listener as in onCreate. Clearing adResult stops showDoneDialog from binding
		// an ad afterwards.
		adManager.unregisterListener(2, adListener);
		// Nothing reads adManager after onDestroy; clearing it drops the reference.
		adManager = null;
		adResult = null;
	}

    public void finish() {
        super.finish();
    }

	/**
	 * Measures the running apps, then kills them (this app, ignore-list apps and system apps are
	 * left out) and records the boost time, so a second tap within a minute only shows the dialog.
	 */
	static final class CleanTask extends OmAsyncTask<Object, Void, Object> {
		final BoostShortCutActivity activity;

		CleanTask(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The size scan must come before the kill, or the sizes would be measured after the
			// processes are gone.
			scanProcesses(activity);
			MemoryScanner.killProcesses(activity, MemoryScanner.getUserRunningPackages(activity, true));
			BoosterUtils.setLastShortcutBoostCleanTime(activity, System.currentTimeMillis());
			return null;
		}
	}

	/**
	 * Runs when the 5 s boost spin ends; the ad has had that long to load.
	 */
	static final class DelayedAdRunnable implements Runnable {
		final BoostShortCutActivity activity;

		DelayedAdRunnable(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The delayed post is never removed, so this check keeps it from running the finish
			// sequence on a closing activity.
			if (!activity.isFinishing()) {
				hideRotateIcon(activity);
			}
		}
	}

	/**
	 * Runs when the 3 s spin ends on a repeat tap: nothing was boosted, so no size is shown.
	 */
	static final class DelayedShowDoneRunnable implements Runnable {
		final BoostShortCutActivity activity;

		DelayedShowDoneRunnable(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (!activity.isFinishing()) {
				activity.showSize = false;
				hideRotateIcon(activity);
			}
		}
	}

	/**
	 * Takes the spinner box away, then shows the done dialog.
	 */
	static final class StopRotateRunnable implements Runnable {
		final BoostShortCutActivity activity;

		StopRotateRunnable(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// GONE removes the box from layout entirely.
			activity.shortcutLayout.setVisibility(View.GONE);
			// The dialog is posted, not called directly, so it runs in a later message on the same
			// handler.
			activity.handler.post(activity.showDoneRunnable);
		}
	}

	static final class ShowDoneRunnable implements Runnable {
		final BoostShortCutActivity activity;

		ShowDoneRunnable(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			showDoneDialog(activity);
		}
	}

	/**
	 * Taps reach the dialog only once it has scaled in; until then a tap anywhere closes the screen.
	 */
	static final class DoneDialogAnimationListener implements Animation.AnimationListener {
		final BoostShortCutActivity activity;

		DoneDialogAnimationListener(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The activity becomes the dialog's click listener only here, once the scale-in has
			// finished.
			activity.doneDialog.setOnClickListener(activity);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Keeps the loaded ad so that showDoneDialog can bind it.
	 */
	static final class AdListener implements AdLoadListener {
		final BoostShortCutActivity activity;

		AdListener(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdLoaded(AdResult result) {
			activity.adResult = result;
			// If this arrives after showDoneDialog has already run, nothing here binds the ad.
			activity.adPlacement = result.getPlacementId();
		}
	}

	static final class CloseClickListener implements OnClickListener {
		final BoostShortCutActivity activity;

		CloseClickListener(BoostShortCutActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Finishing leads to onDestroy, which cancels the task and animations.
			activity.finish();
		}
	}
}
