/*
 * Hosts the home screen: a home fragment, a side drawer, a toolbar menu with an optional ad item
 * and an ignore-list item, and a balloon view. onCreate does first-start setup, starts an update
 * check, may post a shortcut notification, builds the AdMenuHelper and registers on the EventBus.
 * onDestroy cancels the update check, frees the menu ad loader and unregisters. Back is handled in
 * order: collapse the balloons, close the drawer, show an exit ad, or else show a hint and finish
 * on the next press. Bus events can hide the drawer header, finish, restart the screen, or react
 * to an unlocked app.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity2;
import com.ralrobex.booster.security.battery.memory.c.AppUnlockedEvent;
import com.ralrobex.booster.security.battery.memory.event.FinishEvent;
import com.ralrobex.booster.security.battery.memory.event.HidePanelViewEvent;
import com.ralrobex.booster.security.battery.memory.event.LocaleChangedEvent;
import com.ralrobex.booster.security.battery.memory.fragment.Apple;
import com.ralrobex.booster.security.battery.memory.ptoer.ShortcutNotification;
import com.ralrobex.booster.security.battery.memory.util.AccessibilityUtils;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.AppDialogs;
import com.ralrobex.booster.security.battery.memory.util.FlashlightManager;
import com.ralrobex.booster.security.battery.memory.traffic.IgnoreListIconSpan;
import com.fw.basemodules.tracking.LaunchTracker;
import com.fw.basemodules.ad.strategy.Strategy;
import com.fw.basemodules.ad.strategy.StrategyManager;
import com.fw.basemodules.ad.strategy.impl.ConfigStrategy;
import com.fw.basemodules.ad.strategy.impl.ExitStrategy;
import com.fw.basemodules.ad.strategy.impl.MenuIconStrategy;
import com.fw.basemodules.menu.ActionClickListener;
import com.fw.basemodules.menu.AdMenuHelper;
import com.fw.basemodules.menu.AdSettings;
import com.fw.basemodules.menu.EggImageTarget;
import com.fw.basemodules.menu.MenuAdListener;
import com.fw.basemodules.view.BalloonsView;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;

/**
 * The main activity page
 */
public class MainActivity extends BaseActivity2 {
    /**
     * Set on the first plain back press and never cleared, so the hint shows once per instance and
     * every later plain press finishes.
     */
    private boolean exitHintShown;
    private Toolbar toolbar;
    private BalloonsView balloonView;
    AppDialogs appDialogs;
    /**
     * Set in onStop and never cleared, so after the first stop each resume may refresh the menu.
     */
    private boolean stopped = false;
    private Apple homeFragment;
    /**
     * Built when the field is set, before onCreate, and handed to the AdMenuHelper there.
     */
    private MenuAdListener adListener = new MainMenuAdListener(
            this);

    /**
     * Created in onCreate. onCreateOptionsMenu, onResume and onDestroy read it without a null
     * check, so they rely on onCreate having run.
     */
    private AdMenuHelper adMenuHelper;

    /** Initialize fragment */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appDialogs = AppDialogs.create(this);
        balloonView = (BalloonsView) findViewById(R.id.balloon_view);
        homeFragment = (Apple) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        // drawerLayout, drawerToggle and drawerFragment come from the base class. This listener
        // forwards drawer moves to them.
        drawerLayout.addDrawerListener(new MainMenuListener(this));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_slide);

        // This method never sets the flag, so createShortcut
        // runs on each create until the flag is stored elsewhere.
        SharedPreferences prefs = getSharedPreferences("BC", MODE_PRIVATE);
        boolean isCreateShortcut = prefs.getBoolean("is_created_clean_shortcut", false);
        if (!isCreateShortcut) {
            Intent intent = this.getIntent();
            intent.getAction();
            BoosterUtils.createCleanShortcut(getApplicationContext());
        }
        unlockDrawer();
        if (!AccessibilityUtils.isEnabled(this)) {
            BoosterUtils.setLockSwitch(this, true);
        }
        // Runs once: the first-start flag is cleared and the guide is turned off.
        if (BoosterUtils.isFirstStart(this)) {
            BoosterUtils.setFirstStart(this, false);
            BoosterUtils.setGuideEnabled(this, false);
        }
        // A new update check starts on every create; onDestroy cancels the current one.
        appDialogs.updateTask = appDialogs.new UpdateCheckTask();
        appDialogs.updateTask.execute(new Void[0]);
        // The notification is drawn with the torch's state at that moment.
        if (BoosterUtils.isNotifyEnabled(this)) {
            ShortcutNotification.showShortcutNotification(this, FlashlightManager.getInstance(this).isTorchOn());
        }
        // The helper gets the balloon view and the listener, and its button background is set
        // right after it is built.
        adMenuHelper = new AdMenuHelper(this, balloonView, adListener);
        adMenuHelper.buttonBackground = R.drawable.ad_dialog_btn_background;
        // greenrobot EventBus calls the onEventMainThread methods below on the main thread. The
        // registration lasts until onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a boost-home intent starts a boost in the existing fragment; other new intents are
        // ignored.
        if (homeFragment != null && Apple.isBoostHomeIntent(intent)) {
            homeFragment.startBoost();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Launch tracking runs after onStart and after state restore.
        LaunchTracker.trackLaunch(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        AdMenuHelper helper = adMenuHelper;
        // The helper gets the menu before the ad item with id 1 and order 1 is added.
        helper.menu = menu;
        if (helper.menuVisible) {
            MenuItem adItem = helper.menu.add(0, 1, 1, com.fw.basemodules.R.string.app_name);
            if (adItem != null) {
                adItem.setVisible(helper.menuVisible);
                adItem.setActionView(helper.actionView);
                adItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                helper.actionView.setOnClickListener(new ActionClickListener(helper));
                // In state 0 the egg view shows an icon url picked at random. It comes from the
                // first MenuIconStrategy whose config has a non-null url list; an empty list gives
                // no url.
                if (helper.menuState == 0) {
                    helper.eggView.setVisibility(View.VISIBLE);
                    helper.eggImageView.setVisibility(View.GONE);
                    // icon urls of the first menu icon strategy that has any
                    List iconUrls = null;
                    Iterator iterator = StrategyManager.getInstance(helper.context).strategies.iterator();
                    while (iterator.hasNext()) {
                        Strategy strategy = (Strategy) iterator.next();
                        if (!(strategy instanceof MenuIconStrategy)) {
                            continue;
                        }
                        ConfigStrategy iconStrategy = (MenuIconStrategy) strategy;
                        if (iconStrategy.config != null && iconStrategy.config.menuIcons != null) {
                            iconUrls = iconStrategy.config.menuIcons.urls;
                        } else {
                            iconUrls = null;
                        }
                        if (iconUrls != null) {
                            break;
                        }
                    }
                    String iconUrl;
                    if (iconUrls != null && !iconUrls.isEmpty()) {
                        int size = iconUrls.size();
                        // nextInt(size) gives 0 to size-1; for example, three urls give index 0, 1
                        // or 2. The isEmpty check keeps nextInt away from 0, which would throw.
                        iconUrl = (String) iconUrls.get(new Random().nextInt(size));
                    } else {
                        iconUrl = null;
                    }
                    if (iconUrl == null) {
                        helper.eggView.setBackgroundResource(com.fw.basemodules.R.drawable.ic_menu_egg);
                        helper.eggImageView.setImageResource(com.fw.basemodules.R.drawable.ic_menu_egg);
                    } else {
                        // Picasso loads into an EggImageTarget. A url ending in ".gif" never
                        // shakes, and other icons shake only when shakeEnabled is set.
                        Picasso.with(helper.context).load(iconUrl).into(new EggImageTarget(helper, iconUrl));
                        if (!iconUrl.endsWith(".gif") && helper.shakeEnabled) {
                            Animation animation = AnimationUtils.loadAnimation(helper.context,
                                    com.fw.basemodules.R.anim.shake_anim);
                            helper.eggView.startAnimation(animation);
                        }
                    }
                } else {
                    // Any state other than 0 shows the image view instead of the egg view.
                    helper.eggView.setVisibility(View.GONE);
                    helper.eggImageView.setVisibility(View.VISIBLE);
                }
            }
        }
        MenuItem item = menu.findItem(R.id.action_ignore_list);
        // The title is "*" plus two spaces plus the label. The span covers only index 0 to 1, the
        // "*", with an IgnoreListIconSpan.
        SpannableString s = new SpannableString("*" + "  " + getString(R.string.ignore_list));
        s.setSpan(new IgnoreListIconSpan(this), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(s);
        return true;// true menu shown, false menu not shown
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        // Only the home button reports the event consumed. The ignore-list item opens its page but
        // returns false.
        if (item.getItemId() == android.R.id.home) {
            openDrawer();
            consume = true;
            // next ignore list
        } else if (item.getItemId() == R.id.action_ignore_list) {
            Intent intent = new Intent(MainActivity.this, AppsStatusManagerActivity.class);
            // PAGE_TARGET 1 picks the page that AppsStatusManagerActivity opens on.
            intent.putExtra("PAGE_TARGET", 1);
            startActivity(intent);
        }

        return consume;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The balloons are checked first: when they are visible and expanded, back only
            // collapses them.
            if (balloonView != null && balloonView.getVisibility() == View.VISIBLE && balloonView.expanded) {
                balloonView.setExpanded(false);
                isHandled = true;
            } else if (this.isDrawerOpen()) {
                closeDrawer();
                isHandled = true;
            } else {
                // exit intents interceptor
                boolean interceptBack = false;
                // An exit ad is tried only when ads are not disabled, the ExitStrategy is
                // registered and the manager lets it show now.
                if (!AdSettings.isDisabled(this)) {
                    StrategyManager strategy = StrategyManager.getInstance(this);

                    ExitStrategy exitAdStrategy = (ExitStrategy) strategy
                            .getStrategy(ExitStrategy.class);
                    if (exitAdStrategy != null && strategy.canShow(exitAdStrategy, null)) {
                        exitAdStrategy.show();
                        interceptBack = true;
                    }
                }
                // After an exit ad is shown, LockChargeNotifyActivity starts too, and the press
                // ends without finishing.
                if (interceptBack) {
                    startActivity(new Intent(this, LockChargeNotifyActivity.class));
                }

                if (interceptBack) {
                    isHandled = true;
                } else {
                    if (!exitHintShown) {
                        exitHintShown = true;
                        Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT).show();
                    } else {
                        // Second plain press: the activity finishes without calling super.
                        finish();
                    }

                    // don't have this call to super class's method
                    isHandled = true;
                }
            }
        } else {
            // Keys other than back get the default handling.
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rating check runs 500 ms later. onStop removes it, so leaving sooner skips it.
        toolbar.postDelayed(delayedTask, 500L);

        // The menu is refreshed only after a stop and when it is not in state 0.
        if (stopped && adMenuHelper.menuState != 0) {
            adMenuHelper.refreshMenu();
        }
    }

    /**
     * The same Runnable instance is posted in onResume and removed in onStop. removeCallbacks
     * matches by instance, so this field must stay the one posted.
     */
    private Runnable delayedTask = new MainDelayedTask(this);

    /**
     * Marks the drawer fragment hidden and hides its header. From then on MainMenuListener no
     * longer passes drawer opens and closes to the fragment.
     */
    public void onEventMainThread(HidePanelViewEvent event) {
        if (event != null) {
            if (drawerFragment != null) {
                drawerFragment.hidden = true;
                drawerFragment.headerView.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(FinishEvent kill) {
        if (kill != null) {
            finish();
        }
    }

    /**
     * Finishes, then starts the intent that opened this instance, which builds a fresh activity.
     */
    public void onEventMainThread(LocaleChangedEvent restartRequest) {
        if (restartRequest != null) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * When this app's own package is unlocked, the status manager opens and is told whether usage
     * access is missing. For any other package the task moves to the back. A null package name
     * does nothing.
     */
    public void onEventMainThread(AppUnlockedEvent lockerEvent) {
        if (lockerEvent != null) {
            String packageName = lockerEvent.packageName;
            if (packageName != null && packageName.equalsIgnoreCase(getPackageName())) {
                AppsStatusManagerActivity.start(this, !UsageAccessHelper.hasUsageAccess(this));
            } else if (packageName != null && !packageName.equalsIgnoreCase(getPackageName())) {
                this.moveTaskToBack(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The update check is cancelled, then the menu ad callback for id 109 is removed before
        // that loader is destroyed, pending events are flushed, and the bus registration ends.
        if (this.appDialogs.updateTask != null) {
            this.appDialogs.updateTask.cancel(true);
        }
        if (adMenuHelper.adLoader != null) {
            adMenuHelper.adLoader.removeListener(109, adMenuHelper.adCallback);
            adMenuHelper.adLoader.destroy(109);
        }
        EventTracker.flush(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        // Removing the callback stops the delayed rating check from firing while the screen is
        // stopped.
        stopped = true;
        super.onStop();
        toolbar.removeCallbacks(delayedTask);
    }

    /**
     * Forwards the side menu's moves to the drawer toggle, and its opening and closing to the menu
     * panel while the panel is not hidden.
     */
    static final class MainMenuListener implements DrawerLayout.DrawerListener {
        final MainActivity activity;

        MainMenuListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            activity.drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            activity.drawerToggle.onDrawerOpened(drawerView);
            // While the panel is hidden only the toggle gets the event.
            if (activity.drawerFragment != null && !activity.drawerFragment.hidden) {
                activity.drawerFragment.onDrawerOpened(true);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            activity.drawerToggle.onDrawerClosed(drawerView);
            if (activity.drawerFragment != null && !activity.drawerFragment.hidden) {
                activity.drawerFragment.onDrawerClosed();
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            activity.drawerToggle.onDrawerStateChanged(newState);
        }
    }

    /**
     * The menu ad did not load: the menu is drawn again without its ad entry.
     */
    static final class MainMenuAdListener implements MenuAdListener {
        final MainActivity activity;

        MainMenuAdListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdFailed() {
            // Invalidating the menu makes onCreateOptionsMenu run again.
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Runs 500 ms after each resume: offers the rating prompt that a clean left for the next
     * start or exit.
     */
    static final class MainDelayedTask implements Runnable {
        final MainActivity activity;

        MainDelayedTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // A finishing activity skips the prompt, for example when finish was called within the
            // 500 ms.
            if (!activity.isFinishing()) {
                activity.appDialogs.maybeShowRatingOnExit();
            }
        }
    }
}
