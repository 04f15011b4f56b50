/*
 * Shows a CPU cooling screen: it displays the current CPU temperature, animates it falling by a
 * few degrees, fades the layout out and opens the result page. onCreate finishes at once when the
 * last cooling was under two minutes ago. Otherwise it starts cooling directly or, when no reading
 * exists yet, after TemperatureReader loads one through CoolerStartListener. The drop animation
 * chains itself through animateTemperature and ends in CoolerExitListener, which calls
 * finishCooling(false). isVisible decides whether finishCooling opens the result page and saves
 * the cooling time.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Context;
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
import com.ralrobex.booster.security.battery.memory.event.CoolerExitEvent;
import com.ralrobex.booster.security.battery.memory.util.AdLoadTask;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.SampleRateController;
import com.ralrobex.booster.security.battery.memory.util.TemperatureReader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class HorseCC extends BaseActivity {

    private Toolbar toolbar;
    private ImageView coolerIcon;
    private LinearLayout coolerLayout;
    /**
     * Set by finishCooling. Back and up post a CoolerExitEvent only after it is set.
     */
    private boolean hasCooled;
    private boolean isVisible = true;
    /**
     * If this is still false at onDestroy, cooler_fail is tracked.
     */
    private boolean coolingSucceeded = false;
    private TextView temperatureText;
    private Animation rotateAnimation;
    /**
     * temperature is treated as Celsius and converted only for display. temperatureDrop is chosen
     * after the 3000 ms wait, and unitType 1 means Fahrenheit display.
     */
    private int temperature, temperatureDrop, unitType;
    private String  unitSymbol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);

        // The ad task runs only when both BoosterUtils ad checks return false.
        if (!BoosterUtils.shouldShowAd(this) && !BoosterUtils.canShowNotificationAd(this)) {
            new AdLoadTask(this, 29, null, true).execute(new Void[0]);
        }

		toolbar = findViewById(R.id.toolbar);
		setupToolbar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.cpu_cooler));

        handleIntent(getIntent());

        coolerLayout = findViewById(R.id.cooler_layout);
		coolerIcon = (ImageView) findViewById(R.id.cooler_icon_circle);
        temperatureText = (TextView) findViewById(R.id.cooler_temperature);

        // A value of 0 means no reading has been taken yet.
        temperature = TemperatureReader.currentTemperature;

        long lastCoolerTime = BoosterUtils.getLastCpuCoolerTime(this);
        // 120000 ms is two minutes. A last cooling 90 seconds ago finishes at once with cooled
        // true; one three minutes ago runs the animation.
        boolean cooldownPassed = System.currentTimeMillis() - lastCoolerTime > 120000L;
        if (cooldownPassed) {
            if (temperature == 0) {
                TemperatureReader.load(this, new CoolerStartListener(this)); // temperature not read yet
            } else {
                startCooling(); // temperature already known
            }
        } else {
            // Passing true opens the result page without saving a new cooling time.
            finishCooling(true);
        }
	}

    /**
     * Logs the entry source only when the target extra equals cooler, ignoring case. The
     * notification, toggle and home extras are checked independently, so more than one of them can
     * log for the same intent. Any other launch logs cpu_cooler.
     */
    private void handleIntent(Intent intent) {
        if (intent != null &&
                (intent.getStringExtra("target") != null && intent.getStringExtra("target").equalsIgnoreCase("cooler"))) {
            String fromNotice = intent.getStringExtra("from_notification");
            if (fromNotice != null) {
                SampleRateController.getInstance(this).recordUsage();
                EventLogger.logCooler(this, "notify_cooler");
                EventLogger.logNotificationClick(this, "cooler_notice", fromNotice);
                EventBus.getDefault().post(new com.fw.basemodules.event.AchievementEvent("fb_mobile_search"));
                EventTracker.trackEvent(this, "notification", "click_notice");
            }

            String fromToggle = intent.getStringExtra("from_toggle");
            if (fromToggle != null) {
                EventLogger.logCooler(this, "toggle_cooler");
                EventTracker.trackEvent(this, "notification", "click_toggle");
            }

            String fromHome = intent.getStringExtra("from_home");
            if (fromHome != null) {
                EventLogger.logCooler(this, "home_cooler");
            }
        } else {
            EventLogger.logCooler(this, "cpu_cooler");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Shows the starting temperature in the chosen unit and spins the icon. After 3000 ms it picks
     * a drop and starts animateTemperature.
     */
    final void startCooling() {
        // The drop below starts from the reading, which arrives after onCreate on a first run.
        temperature = TemperatureReader.currentTemperature;
        String unit;
        // Unit setting 1 shows degrees Fahrenheit (U+2109) and anything else degrees Celsius
        // (U+2103). Both are stored for the animation's updates.
        if (BoosterUtils.getCpuTempUnit(this) == 1) {
            unit = "\u2109";
        } else {
            unit = "\u2103";
        }
        unitSymbol = unit;
        unitType = BoosterUtils.getCpuTempUnit(this);
        temperatureText.setText((BoosterUtils.getCpuTempUnit(this) == 1 ?
                (int) BoosterUtils.celsiusToFahrenheit((float) TemperatureReader.currentTemperature) : TemperatureReader.currentTemperature) + unit);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_linear);
        coolerIcon.startAnimation(rotateAnimation);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // The drop grows with temperature. Above 55 it is 4 or 5, from 51 to 55 it is 3 or
                // 4, from 46 to 50 it is always 2 because nextInt(1) returns 0, and at 45 or below
                // it is always 1.
                if (temperature > 55) {
                    temperatureDrop = random.nextInt(2) + 4;
                } else if (temperature > 50 && temperature <= 55) {
                    temperatureDrop = random.nextInt(2) + 3;
                } else if (temperature > 45 && temperature <= 50) {
                    temperatureDrop = random.nextInt(1) + 2;
                } else {
                    temperatureDrop = random.nextInt(1) + 1;
                }

                // Drops above 3 run in two stages: 58 with a drop of 5 goes to 55 over 3000 ms,
                // then to 53 over 1000 ms. Smaller drops run in one stage at 1000 ms per degree,
                // so 48 falls to 46 over 2000 ms.
                if (temperatureDrop > 3) {
                    animateTemperature(temperature, temperature - 3, 3000, true);
                } else {
                    animateTemperature(temperature, temperature - temperatureDrop, temperatureDrop * 1000, false);
                }
            }
        }, 3000);
	}

    /**
     * Animates the shown value from startTemp to stopTemp, converting each Celsius step to the
     * stored unit. If shouldContinue is set, the end chains a one-second second stage; otherwise
     * it fades out the layout and hands over to CoolerExitListener.
     */
    private void animateTemperature(int startTemp, int stopTemp, long duration, final boolean shouldContinue) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(new Object[]{Integer.valueOf(startTemp), Integer.valueOf(stopTemp)});
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                int temp = unitType == 1 ?
                        (int) BoosterUtils.celsiusToFahrenheit((float) value) : value;
                temperatureText.setText(String.valueOf(temp) + unitSymbol);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (shouldContinue) {
                    // The second stage is computed from the temperature and temperatureDrop
                    // fields, starting at temperature minus 3, where the first stage stopped.
                    animateTemperature(temperature - 3, temperature - temperatureDrop, 1000, false);
                } else {
                    // fade the cooler layout out, then finish
                    YoYo.AnimationComposer fadeOut = YoYo.with(Techniques.FadeOut);
                    // A 500 ms fade after a 500 ms delay, so the screen closes about a second
                    // after the last value shows.
                    fadeOut.duration(500L);
                    YoYo.AnimationComposer fadeOutWithListener = fadeOut.withListener(new CoolerExitListener(HorseCC.this));
                    fadeOutWithListener.delay(500L);
                    fadeOutWithListener.playOn(coolerLayout);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * cooled is true when onCreate found a cooling less than two minutes old, and false after a
     * full animation run. The screen always finishes; the success event, the saved time and the
     * result page happen only while it is visible.
     */
    void finishCooling(boolean cooled) {
        hasCooled = true;
        if (isVisible) {
            coolingSucceeded = true;
            EventTracker.trackEvent(this, "cpucooler", "cooler_success");
            if (!cooled) {
                // Only a finished animation run saves last_cpu_cooler_time; commit writes it
                // synchronously.
                getSharedPreferences("BC", Context.MODE_PRIVATE).edit().putLong("last_cpu_cooler_time", System.currentTimeMillis()).commit();
            }
            BoosterUtils.startBoostResultPage(HorseCC.this, 0, "PAGE_COOLER", cooled);
        }
        finish();
    }

    /**
     * Clears the menu and returns true, so no menu items show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
    	return true;
    }
    
    /**
     * Up closes the screen without a result page, and posts CoolerExitEvent only if finishCooling
     * already ran.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == android.R.id.home) {
    		isVisible = false;
            if (hasCooled) {
                EventBus.getDefault().post(new CoolerExitEvent());
            }
            finish();
    	}
    	return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Back behaves like up, but consumes the key by returning true instead of passing it to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isVisible = false;
            if (hasCooled) {
                EventBus.getDefault().post(new CoolerExitEvent());
            }

            finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    protected void onResume() {
    	// Marks the screen visible, so a cooling that ends from now on opens the result page.
    	isVisible = true;
    	super.onResume();
    }

    protected void onPause() {
        super.onPause();
        // A cooling that ends while the screen is away finishes without opening the result page.
        isVisible = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        // Stops the icon's rotation, and tracks cooler_fail when no result page was opened.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (!coolingSucceeded) {
            EventTracker.trackEvent(this, "cpucooler", "cooler_fail");
        }
    }

}
