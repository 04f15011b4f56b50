/*
 * Runs the app's home screen: it hosts the home fragment, a side drawer, a toolbar and a balloon
 * view, and listens for app events. onCreate builds everything and registers on the EventBus, and
 * onDestroy cancels the update task, releases the drawer ad loader and unregisters. The back key
 * is handled in order: it first hides a showing balloon, then closes an open drawer, then tries an
 * interstitial ad, and then falls back to a two-press exit. onResume posts a rating check after
 * 500 ms, and onStop removes it again.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.c.AppUnlockedEvent;
import com.ralrobex.booster.security.battery.memory.event.FinishEvent;
import com.ralrobex.booster.security.battery.memory.event.HidePanelViewEvent;
import com.ralrobex.booster.security.battery.memory.event.LocaleChangedEvent;
import com.ralrobex.booster.security.battery.memory.fragment.Apple;
import com.ralrobex.booster.security.battery.memory.ptoer.ShortcutNotification;
import com.ralrobex.booster.security.battery.memory.traffic.IgnoreListIconSpan;
import com.ralrobex.booster.security.battery.memory.util.AnalyticsLogger;
import com.ralrobex.booster.security.battery.memory.util.AppDialogs;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.FlashlightManager;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;
import com.fw.basemodules.ad.loader.AdCenter;
import com.fw.basemodules.ad.loader.format.InterstitialAd;
import com.fw.basemodules.tracking.LaunchTracker;
import com.fw.basemodules.utils.ConnectivityUtils;
import com.fw.basemodules.utils.DrawerHelper;
import com.fw.basemodules.view.AudiBlV;

import de.greenrobot.event.EventBus;

public class Lion extends BaseActivity2 {

	/**
	 * Looked up from the layout in onCreate; onNewIntent checks it for null before asking it to
	 * start a boost.
	 */
	private Apple homeFragment;
	/**
	 * Set on the first back press that shows no ad, so the next such press finishes the activity;
	 * nothing in this class clears it.
	 */
	private boolean exitHintShown;
	private AudiBlV balloonView;
	private AppDialogs appDialogs;
	private DrawerHelper drawerHelper;

	private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_main);

        appDialogs = AppDialogs.create(this);

        balloonView = (AudiBlV) findViewById(R.id.balloon_view);

        homeFragment = (Apple) getSupportFragmentManager().findFragmentById(R.id.home_fragment);

        // Every drawer callback is passed to drawerToggle so the toolbar icon follows the slide;
        // open and close also reach drawerFragment, but only while it is not marked hidden
        // (HidePanelViewEvent sets that mark).
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				drawerToggle.onDrawerSlide(drawerView, slideOffset);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerToggle.onDrawerClosed(drawerView);

				if (drawerFragment != null) {
					if (!drawerFragment.hidden) {
						drawerFragment.onDrawerClosed();
					}
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerToggle.onDrawerOpened(drawerView);
				if (drawerFragment != null) {
					if (!drawerFragment.hidden) {
						drawerFragment.onDrawerOpened(true);
					}
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				drawerToggle.onDrawerStateChanged(newState);
			}
		});

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With this enabled, the toolbar's home button arrives in onOptionsItemSelected as
        // android.R.id.home, which toggles the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SharedPreferences sp = getSharedPreferences("BC", MODE_PRIVATE);

		// The shortcut is created on every launch until the "is_created_clean_shortcut" flag in
		// the "BC" preferences reads true.
		if (!sp.getBoolean("is_created_clean_shortcut", false)) {
			getIntent().getAction();
			BoosterUtils.createCleanShortcut(getApplicationContext());
		}

		unlockDrawer();

		// On the first launch the first-start flag is cleared and the guide is turned off, so this
		// block runs at most once per install state.
		if (BoosterUtils.isFirstStart(this)) {
			BoosterUtils.setFirstStart(this, false);
			BoosterUtils.setGuideEnabled(this, false);
		}

		// The task is kept on appDialogs so onDestroy can cancel it.
		appDialogs.updateTask = appDialogs.new UpdateCheckTask();
		appDialogs.updateTask.execute(new Void[0]);

		if(BoosterUtils.isNotifyEnabled(this))
		 {
		  // The current torch state is passed in so the notification can match the flashlight as
		  // it is now.
		  ShortcutNotification.showShortcutNotification(this, FlashlightManager.getInstance(this).isTorchOn());
		 }

		// onCreateOptionsMenu and onResume both dereference drawerHelper, so it must be built here
		// before the menu is created.
		drawerHelper = new DrawerHelper(this, balloonView, drawerCallback);
		drawerHelper.buttonBackground = R.drawable.ad_dialog_btn_background;

		// Matched by the unregister call on the same object in onDestroy. Keep the two calls in step.
		EventBus.getDefault().register(this);

    }

	/**
	 * Set in onStop, so the drawer is refreshed on each resume after the screen has been hidden,
	 * but not on the first resume.
	 */
	private boolean needsDrawerRefresh = false;

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a boost request sent to this already running activity; any other new intent is
        // ignored.
        if (homeFragment != null && Apple.isBoostHomeIntent(intent)) {
        	homeFragment.startBoost();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LaunchTracker.trackLaunch(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home_menu, menu);
     	drawerHelper.menu = menu;
     	// The menu entry is shown when the activity is alive and either mode is 0, or mode is 1
     	// and the helper reports ready.
     	if (drawerHelper.isActivityAlive(drawerHelper.activity)
     			&& (drawerHelper.mode == 1 && drawerHelper.ready || drawerHelper.mode == 0)) {
     		drawerHelper.showMenuEntry();
     	}

     	MenuItem item =  menu.findItem(R.id.action_ignore_list);
     	SpannableString ss = new SpannableString("*  " + getString(R.string.ignore_list));
      	// The span covers only the leading "*", which is index 0 to 1, and the two spaces keep it
      	// apart from the label text.
      	ss.setSpan(new IgnoreListIconSpan(this), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      	item.setTitle(ss);

        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item returns true; the ignore list item starts its screen but leaves
		// result false.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home: {

			toggleDrawer();

			result = true;
			break;
		}
		case R.id.action_ignore_list: {

			Intent intent = new Intent(this, BearSMg.class);
    		// Page 1 of BearSMg is the target for the ignore list.
    		intent.putExtra("PAGE_TARGET", 1);
    		this.startActivity(intent);

			break;
		}
		}

		return result;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (balloonView != null && balloonView.getVisibility() == View.VISIBLE && balloonView.showing) {
            	balloonView.hide(false);
            	handled = true;
            } else if (isDrawerOpen()) {
				closeDrawer();
				handled = true;
			} else {
				boolean showed = false;

				// When offline, no ad is tried and showed stays false, so the exit hint path runs.
				if (!ConnectivityUtils.isOffline(this)) {
					AdCenter ac = AdCenter.getInstance(this);
					InterstitialAd interstitialAd = ac.getAd(InterstitialAd.class);

					if (interstitialAd != null  && ac.canShow(interstitialAd, null)) {
						interstitialAd.show();
						showed = true;
					} else {
						showed = false;
					}
				}

                if (showed) {
                    // After an ad is shown, FoxLCN is also started and the key counts as handled,
                    // so the activity stays open.
                    startActivity(new Intent(this, FoxLCN.class));
                }

				if (showed) {

					handled = true;
				} else {
					// Trace: first press with no ad shows the toast and sets the flag; second
					// press with no ad calls finish.
					if (!exitHintShown) {
						exitHintShown = true;
						Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
						handled = true;

					} else {
						this.finish();
					}

					handled = true;
				}
			}
        }
        // Keys other than back, and back presses not handled above, go to the default handling.
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check is removed again in onStop, so a screen that leaves within 500 ms never runs
        // it.
        toolbar.postDelayed(ratingCheckTask, 500);
		if (needsDrawerRefresh) {
			if (drawerHelper.isActivityAlive(drawerHelper.activity)) {
				drawerHelper.refresh();
			}
		}

    }

    @Override
    protected void onStop() {
    	needsDrawerRefresh = true;
    	super.onStop();

    	toolbar.removeCallbacks(ratingCheckTask);
    }

    /**
     * Lets the drawer helper log egg clicks and ask the AppDialogs built in onCreate whether to
     * show the rating dialog, and show it.
     */
    private DrawerHelper.DrawerCallback drawerCallback = new DrawerHelper.DrawerCallback() {
        @Override
        public void onEggClick() {
            EventTracker.trackEvent(Lion.this, "homepage", "egg");
            AnalyticsLogger.logEvent(Lion.this, "fb_mobile_add_to_cart");
        }

		@Override
		public boolean shouldShowRating() {
			return appDialogs.shouldShowRating();
		}

		@Override
		public void showRating() {
			appDialogs.showRatingDialog(false, 0);
		}
    };

    private Runnable ratingCheckTask = new Runnable() {
		@Override
		public void run() {
			// Skips the dialog once the activity is finishing, since the delayed run can arrive
			// late.
			if (!isFinishing()) {
				AppDialogs.create(Lion.this).maybeShowRatingOnExit();
			}
		}
	};

	public void onEventMainThread(AppUnlockedEvent event) {
		if (event != null) {

			// When the unlocked package is this app, BearSMg opens and is told whether usage
			// access is still missing; for any other package the task goes to the back; a null
			// package name does nothing.
			if(event.packageName != null && event.packageName.equalsIgnoreCase(this.getPackageName()))
			{
				BearSMg.start(this, !UsageAccessHelper.hasUsageAccess(this));
			}
			else if(event.packageName != null && !event.packageName.equalsIgnoreCase(this.getPackageName()))
			{
				this.moveTaskToBack(false);
			}
		}
	}

	public void onEventMainThread(HidePanelViewEvent event) {
		if (event != null) {
			if (drawerFragment != null) {

				// Once hidden is set, the drawer listener in onCreate stops forwarding open and
				// close calls to the fragment.
				drawerFragment.hidden=true;
				drawerFragment.headerView.setVisibility(View.GONE);
			}
		}
	}

	public void onEventMainThread(LocaleChangedEvent event) {
		if (event != null) {
			// Finishes this activity and starts it again with its own launch intent, so the layout
			// and strings are built again.
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	public void onEventMainThread(FinishEvent event) {
		if (event != null) {

			Lion.this.finish();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task can still be running when the activity dies; cancel(true) also interrupts it.
        if (appDialogs.updateTask != null) {
        	appDialogs.updateTask.cancel(true);
        }

        // 109 stands in when the helper has no id of its own
        if (drawerHelper.adLoader != null) {
        	drawerHelper.adLoader.removeListener(drawerHelper.placementId > 0 ? drawerHelper.placementId : 109, drawerHelper.adListener);
        	drawerHelper.adLoader.release(drawerHelper.placementId > 0 ? drawerHelper.placementId : 109);
        }
        // Logged events are flushed before unregistering, while the activity is still available as
        // the context.
        EventTracker.flush(this);
        EventBus.getDefault().unregister(this);
    }

}
