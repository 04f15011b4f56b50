/*
 * Shows the CPU temperature and animates it dropping a few degrees, then opens the shared result
 * page. onCreate starts an ad load and logs which entry point opened the screen. If the last full
 * run was more than 120 s ago, showTemperature displays the reading and spins the icon. After 3 s,
 * StartCoolingRunnable hands off, and startCooling picks a drop and animates the number. Otherwise
 * onCreate goes straight to finishCooling(true). The isActive, coolingDone and coolSuccess flags
 * are shared by the lifecycle and key handlers to decide whether a result page opens, whether an
 * exit event is posted, and whether a failure is tracked.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.event.CoolerExitEvent;
import com.ralrobex.booster.security.battery.memory.util.AdLoadTask;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class CpuCoolerActivity extends BaseActivity {
  private Toolbar toolbar;
LinearLayout coolerLayout;
private ImageView coolerIcon;
private Animation rotateAnimation;
/**
 * Celsius reading taken from TemperatureReader in onCreate; startCooling uses it as the start
 * value.
 */
int temperature;
String temperatureUnit;
/**
 * Cached unit setting; 1 means Fahrenheit, matching the ℉ symbol chosen in showTemperature.
 */
int unitType;
TextView temperatureText;
/**
 * finishCooling opens the result page only while this is true. It is set true on resume and false
 * on back, home and destroy.
 */
private boolean isActive = true;
/**
 * Set by finishCooling even when the screen is inactive; leaving the screen posts CoolerExitEvent
 * only when it is true.
 */
private boolean coolingDone;
/**
 * If this is still false at onDestroy, a cooler_fail event is tracked.
 */
private boolean coolSuccess = false;
int temperatureStep;

static void animateTemperatureStep(CpuCoolerActivity activity, int from, int to) {
    // Uses a fixed one-second duration with show set to false.
    activity.animateTemperature(from, to, 1000L, false);
}

static void fadeOutCoolerLayout(CpuCoolerActivity activity) {
    // A 500 ms fade starts after a 500 ms delay, so the layout is faded out about 1 s after this
    // call.
    YoYo.AnimationComposer fadeOut = YoYo.with(Techniques.FadeOut);
    fadeOut.duration(500L);
    YoYo.AnimationComposer delayedFadeOut = fadeOut.withListener(new FadeOutListener(activity));
    delayedFadeOut.delay(500L);
    delayedFadeOut.playOn(activity.coolerLayout);
}

static void completeCooling(CpuCoolerActivity activity) {
    // fromCache is false, so finishCooling stores the run time.
    activity.finishCooling(false);
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cpu_cooler);
    new AdLoadTask(this, 5, null, true).execute(new Void[0]);
    this.toolbar = (Toolbar) findViewById(R.id.toolbar);
    setupToolbar(this.toolbar);
    this.toolbar.setNavigationIcon(R.drawable.actionbar_back);
    setTitle(getString(R.string.cpu_cooler));
    handleIntent(getIntent());
    coolerLayout = (LinearLayout) findViewById(R.id.cooler_layout);
    coolerIcon = (ImageView) findViewById(R.id.cooler_icon_circle);
    temperatureText = (TextView) findViewById(R.id.cooler_temperature);
    // A value of 0 means no reading has been loaded yet, so the reader is asked to load one
    // through TemperatureCallback.
    temperature = TemperatureReader.currentTemperature;
    // 120000 ms is two minutes. A run 90 s after the last stored time skips the animation and
    // calls finishCooling(true).
    if (System.currentTimeMillis() - BoosterUtils.getLastCpuCoolerTime(this) > 120000) {
        if (temperature == 0) {
            TemperatureReader.load(this, new TemperatureCallback(this));
        } else {
            
            showTemperature();
        }
    } else {
        finishCooling(true);
    }
}

private void handleIntent(Intent intent) {
    // Any intent without target equal to "cooler" (ignoring case), including null, logs the
    // generic cpu_cooler event. The three source extras are checked independently, so more than
    // one can be logged.
    if (intent != null && intent.getStringExtra("target") != null && intent.getStringExtra("target").equalsIgnoreCase("cooler")){
        String fromNotification = intent.getStringExtra("from_notification");
        if (fromNotification != null) {
            EventLogger.logCooler(this, "notify_cooler");
            EventLogger.logNotificationClick(this, "cooler_notice", fromNotification);
            EventTracker.trackEvent(this, "notification", "click_notice");
        }
        if (intent.getStringExtra("from_toggle") != null) {
            EventLogger.logCooler(this, "toggle_cooler");
            EventTracker.trackEvent(this, "notification", "click_toggle");
        }
        if (intent.getStringExtra("from_home") != null ) {
            EventLogger.logCooler(this, "home_cooler");
        }
    } else {
        EventLogger.logCooler(this, "cpu_cooler");
    }
}

@Override
protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A reused activity only logs the new intent; it does not start another cooling run.
    handleIntent(intent);
}

final void showTemperature() {
    temperatureUnit = BoosterUtils.getCpuTempUnit(this) == 1 ? "℉" : "℃";
    // Cached so toDisplayTemperature can convert without reading the setting again.
    unitType = BoosterUtils.getCpuTempUnit(this);
    int current = TemperatureReader.currentTemperature;
    // The shown value is read from TemperatureReader again, not from the temperature field. The
    // int cast drops any fraction of the Fahrenheit result.
    StringBuilder text = new StringBuilder().append(BoosterUtils.getCpuTempUnit(this) == 1 ? (int)BoosterUtils.celsiusToFahrenheit(current) : current);
    temperatureText.setText(text.append(temperatureUnit).toString());
    rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_linear);
    coolerIcon.startAnimation(rotateAnimation);
    // Cooling begins 3 s after the reading is shown, while the icon keeps spinning.
    new Handler().postDelayed(new StartCoolingRunnable(this), 3000L);
}

private void animateTemperature(int from, int to, long duration, boolean show) {
    ValueAnimator animator = new ValueAnimator();
    // Boxed Integers mark the start and end values; the show flag is passed on to the end
    // listener.
    animator.setObjectValues(new Object[] { Integer.valueOf(from), Integer.valueOf(to) });
    animator.setDuration(duration);
    animator.addUpdateListener(new TemperatureUpdateListener(this));
    animator.addListener(new CoolingAnimatorListener(this, show));
    animator.start();
}

final void finishCooling(boolean fromCache) {
    this.coolingDone = true;
    if (this.isActive) {
        this.coolSuccess = true;
        EventTracker.trackEvent(this, "cpucooler", "cooler_success");
        if (!fromCache) {
            // Stored only for a full run, so a cached pass does not restart the two-minute window
            // checked in onCreate.
            getSharedPreferences("BC", MODE_PRIVATE).edit().putLong("last_cpu_cooler_time", System.currentTimeMillis()).commit();
        }
        BoosterUtils.startBoostResultPage(this, 0L, "PAGE_COOLER", fromCache);
    }
    // Finishes in every case, whether or not a result page was started.
    finish();
}

public boolean onCreateOptionsMenu(Menu menu) {
    // Clearing the menu and returning true leaves the toolbar with no option items.
    menu.clear();
    return true;
}

/**
 * Leaving marks the screen inactive so a later finishCooling opens no result page. If cooling
 * already finished, a CoolerExitEvent is posted first.
 */
public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        // Marked inactive before finish, so any later finishCooling skips the result page.
        this.isActive = false;
        if (this.coolingDone) {
            EventBus.getDefault().post(new CoolerExitEvent());
        }
        finish();
    }
    return super.onOptionsItemSelected(item);
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        this.isActive = false;
        if (this.coolingDone) {
            EventBus.getDefault().post(new CoolerExitEvent());
        }
        finish();
        return true;
    }
    return super.onKeyDown(keyCode, event);
}

protected void onResume() {
    // Restored on resume, so returning from another screen lets finishCooling open the result page
    // again.
    this.isActive = true;
    super.onResume();
}

protected void onDestroy() {
    super.onDestroy();
    this.isActive = false;
    if (this.rotateAnimation != null) {
        this.rotateAnimation.cancel();
    }
    if (!this.coolSuccess) {
        // Tracked when the screen is destroyed before finishCooling ran while active.
        EventTracker.trackEvent(this, "cpucooler", "cooler_fail");
    }
}

// picks how many degrees to cool down, depending on the current temperature
static void startCooling(CpuCoolerActivity activity) {
    Random random = new Random();
    // Above 55: nextInt(2) gives 0 or 1, so the step is 4 or 5. From 51 to 55 it is 3 or 4. From
    // 46 to 50, nextInt(1) gives 0, so the step is 2. At 45 or below, the step is 1.
    if (activity.temperature > 55) {
        activity.temperatureStep = random.nextInt(2) + 4;
    } else if (activity.temperature > 50 && activity.temperature <= 55) {
        activity.temperatureStep = random.nextInt(2) + 3;
    } else if (activity.temperature > 45 && activity.temperature <= 50) {
        activity.temperatureStep = random.nextInt(1) + 2;
    } else {
        activity.temperatureStep = random.nextInt(1) + 1;
    }
    // A step above 3 still animates only 3 degrees, over 3000 ms with show true. Otherwise the
    // drop takes step × 1000 ms; for example, 48 goes to 46 over 2000 ms.
    if (activity.temperatureStep > 3) {
        activity.animateTemperature(activity.temperature, activity.temperature - 3, 3000L, true);
    } else {
        activity.animateTemperature(activity.temperature, activity.temperature - activity.temperatureStep, activity.temperatureStep * 1000, false);
    }
}

static int toDisplayTemperature(CpuCoolerActivity activity, int celsius) {
    // unitType is set in showTemperature; until then it is 0, and the value is returned as
    // Celsius.
    return activity.unitType == 1 ? (int) BoosterUtils.celsiusToFahrenheit(celsius) : celsius;
}
}
