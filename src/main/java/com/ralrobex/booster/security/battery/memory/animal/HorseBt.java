/*
 * Runs a memory boost screen: it finds how much memory running processes hold, counts that amount
 * up over two seconds while flashing app icons and names, then opens the result page and kills the
 * collected processes. onCreate reads the intent first, since handleIntent may preset one
 * package's memory and set ignoreTime. It then finishes at once if a shortcut boost ran recently,
 * animates the preset package, or starts ScanProcessesTask. processMemoryMap, totalMemory and
 * processCount are shared by the intent handling, the scan, the progress listener and the
 * end-of-animation decision. isVisible decides whether finishBoost opens the result page.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.MemoryScanner;
import com.ralrobex.booster.security.battery.memory.util.SampleRateController;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.fw.basemodules.utils.OmAsyncTask;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HorseBt extends BaseActivity {
	/**
	 * Main-thread handler that paces showNextApp's app cycling. All its queued callbacks are
	 * removed when the progress animation ends and in onDestroy.
	 */
	Handler handler;
	private Toolbar toolbar;

	/**
	 * Overlay that onKeyDown detaches from its window when back is pressed during a kill.
	 */
	private com.ralrobex.booster.security.battery.memory.traffic.OverlayViewHolder trafficOverlay;
	
	private boolean backPressed = false;
	/**
	 * Becomes true only when the animation ends with processes worth killing. onKeyDown uses it to
	 * decide whether to tear down the overlay.
	 */
	private boolean isBoosting = false;
	/**
	 * Set when finishBoost opens the result page. If it is still false at onDestroy, a boost_fail
	 * event is tracked.
	 */
	private boolean boostSucceeded = false;
	
	private ImageView circleIcon;
	/**
	 * Maps package name to memory in bytes. handleIntent fills it for one selected package, or
	 * ScanProcessesTask fills it for all processes; its keys are what CleanProcessesTask kills.
	 */
	private HashMap<String, Long> processMemoryMap;
    /**
     * Sum of the map's values in bytes. It drives the progress text, the 1 MiB kill threshold and
     * the amount passed to the result page, and it is -1 when a selected package was not found
     * running.
     */
    private long totalMemory = 0;
    
    /**
     * Set to 1 for a selected package or to the map size after a scan. It must be above zero
     * before anything is killed.
     */
    private int processCount = 0;
    /**
     * Cleared by onPause, back, home and onDestroy. finishBoost opens the result page and counts a
     * success only while this is true.
     */
    private boolean isVisible = true;
    /**
     * True when the notification named a package, which skips the scan and animates that single
     * package.
     */
    private boolean fromSelectedPackage = false;
    private boolean isAnimating = false;
    private int sweepDuration = 1200;
    /**
     * Set only by a notification intent to bypass the recent-boost check in onCreate, and reset to
     * false once that check has been passed.
     */
    private boolean ignoreTime = false;

    /**
     * showNextApp only cycles app info while isAnimating is true. It is set in onAnimationStart
     * and cleared in onAnimationEnd, where the kill decision is made.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public final void onAnimationStart(Animator animator) {
            processInfoText.setVisibility(View.VISIBLE);
            isAnimating = true;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            processAppName.setVisibility(View.GONE);
            processAppIcon.setVisibility(View.GONE);

            scanningLayout.setVisibility(View.GONE);

            // Drops any pending showNextApp step. Clearing isAnimating as well stops a step that
            // is already running from scheduling another.
            handler.removeCallbacksAndMessages(null);
            isAnimating = false;
            // Kills only when at least one process was found and more than 1 MiB (1048576 bytes)
            // was counted. A scan totalling 300 KB, or a selected package not found (totalMemory
            // -1), just finishes.
            if (processCount > 0 && totalMemory > 1024 * 1024) {
                isBoosting = true;
                // The boost time is recorded only on this path, so it marks the last boost that
                // actually killed processes.
                BoosterUtils.setLastShortcutBoostCleanTime(HorseBt.this, System.currentTimeMillis());
                // finishBoost opens the result page and finishes the activity before
                // CleanProcessesTask starts, so the kill runs in the background while the screen
                // closes.
                finishBoost();
                new CleanProcessesTask().execute();
            } else {
                finishBoost();
            }

        }

        @Override
        public final void onAnimationCancel(Animator animator) {
        }

        @Override
        public final void onAnimationRepeat(Animator animator) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);

        // An ad loader is created only when both BoosterUtils ad checks return false.
        if (!BoosterUtils.shouldShowAd(this) && !BoosterUtils.canShowNotificationAd(this)) {
            com.fw.basemodules.ad.loader.AdLoader adLoader = new com.fw.basemodules.ad.loader.AdLoader(this, 1);
            adLoader.load();
        }

        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.phone_boost));

        circleIcon = findViewById(R.id.icon_circle);
        scanningLayout = findViewById(R.id.scanning_layout);
        scanLoadingLayout	= findViewById(R.id.scan_loading_layout);
        processInfoText	= findViewById(R.id.process_info);
        processAppInfo = findViewById(R.id.process_app_info);
        processAppIcon = findViewById(R.id.process_app_icon);
        processAppName = findViewById(R.id.process_app_name);
        cleanBottomBtnLayout = findViewById(R.id.clean_bottom_btn_layout);
        cleanBtnBg = findViewById(R.id.clean_btn_bg);
        cleanBottomBtnTagIcon = findViewById(R.id.clean_bottom_btn_tag_icon);
        timeProgressbarLayout = findViewById(R.id.timeProgressbarLayout);
        timeProgressbar = findViewById(R.id.timeProgressbar);
        timeProgress = findViewById(R.id.timeProgress);
        cleanStopBtn = findViewById(R.id.clean_stop_btn);
        cleanProgressBar = findViewById(R.id.clean_bottom_progressBar);

        // Here the bottom button only shows status: it is disabled and has no click handler.
        cleanBottomBtnLayout.setEnabled(false);
        cleanBottomBtnLayout.setOnClickListener(null);

        handler	= new Handler();
        // handleIntent must run before the timeout check, because it may set ignoreTime,
        // fromSelectedPackage and the preset memory figures used below.
        handleIntent(getIntent());
        // When the last shortcut boost has not timed out and the intent did not ask to ignore it,
        // scanning is skipped and the screen goes straight to finishBoost.
        if (!BoosterUtils.isShortcutBoostCleanTimeout(this) && !ignoreTime) {
            finishBoost();
        } else {
            // Otherwise the scanning state is shown: a search icon, the scanning label, a flashing
            // button background and a spinning circle.
            cleanBottomBtnTagIcon.setImageResource(R.drawable.action_resource_search);
            cleanStopBtn.setText(R.string.scanning);
            timeProgressbarLayout.setVisibility(View.GONE);
            Animation flashAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_fade_out);
            cleanBtnBg.startAnimation(flashAnimation);

            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_linear);
            circleIcon.startAnimation(rotateAnimation);

            processInfoText.setVisibility(View.GONE);
            // A selected package already has its memory in the map, which holds just that one
            // entry, so its icon is shown once and the count-up starts on that amount. Without
            // one, ScanProcessesTask collects memory first.
            if (fromSelectedPackage && processMemoryMap.size() > 0) {
                String packageName = new HashSet<String>(processMemoryMap.keySet()).iterator().next();
                showAppInfo(packageName);
                startProgressAnimation(totalMemory, animatorListener);
            } else {
                scanTask = new ScanProcessesTask();
                scanTask.execute(new Void[0]);
            }
            ignoreTime = false;
        }
    }

    /**
     * Logs where the screen was opened from. A toggle click only logs. A notification click also
     * records usage, updates notification state and, when it names a package, measures that
     * package's memory so the boost targets it alone. Any other launch logs a plain phone boost.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String fromToggle = intent.getStringExtra("from_toggle");
            String fromNotification = intent.getStringExtra("from_notification");
            if (fromToggle != null) {
                EventLogger.logBoost(this, "toggle_boost");
                EventTracker.trackEvent(this, "notification", "click_toggle");
            } else if (fromNotification != null) {
                SampleRateController.getInstance(HorseBt.this).recordUsage();
                NotificationHelper.setNotificationState(HorseBt.this, 220, false);
                EventLogger.logBoost(this, "notify_boost");
                EventLogger.logNotificationClick(this, "boost_notice", String.valueOf(fromNotification));
                EventBus.getDefault().post(new com.fw.basemodules.event.AchievementEvent("fb_mobile_search"));
                EventTracker.trackEvent(this, "notification", "click_notice");

                String packageName = intent.getStringExtra("selected_package");
                if (!TextUtils.isEmpty(packageName)) {
                    fromSelectedPackage = true;
                    processCount = 1;

                    android.app.ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                    // Stays -1 when the package is found neither among running processes nor among
                    // running services.
                    long memory = -1;

                    List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                    // With more than five running processes, the package is matched by process
                    // name. With five or fewer, or a null list, it is matched by package name
                    // among running services instead.
                    if (processes != null && processes.size() > 5) {
                        for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                            if (info.processName.equals(packageName)) {
                                android.os.Debug.MemoryInfo[] memoryInfoArr = am.getProcessMemoryInfo(new int[]{info.pid});
                                // getTotalPss reports kilobytes, so multiplying by 1024 gives
                                // bytes; for example, 51200 KB becomes 52428800 bytes (50 MiB).
                                memory = memoryInfoArr[0].getTotalPss() * 1024;
                                break;
                            }
                        }
                    } else {
                        List<android.app.ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
                        if (services != null && services.size() > 0) {
                            for (android.app.ActivityManager.RunningServiceInfo info : services) {
                                if (packageName.equals(info.service.getPackageName())) {
                                    android.os.Debug.MemoryInfo[] memoryInfoArr = am.getProcessMemoryInfo(new int[]{info.pid});
                                    memory = memoryInfoArr[0].getTotalPss() * 1024;
                                    break;
                                }
                            }
                        }
                    }
                    totalMemory = memory;

                    // The map is created on first use and cleared so that it holds only this
                    // package.
                    if (processMemoryMap == null) {
                        processMemoryMap = new HashMap<String, Long>();
                    }
                    processMemoryMap.clear();
                    processMemoryMap.put(packageName, new Long(totalMemory));
                }
                ignoreTime = intent.getBooleanExtra("ignore_time", false);
            } else {
                EventLogger.logBoost(this, "phone_boost");
            }
        }
    }

    ValueAnimator progressAnimator;
    /**
     * Turns each animator step from 0 to 100 into a byte count, the highlighted size text and a
     * progress-bar percent.
     */
    private final class BoostProgressListener implements ValueAnimator.AnimatorUpdateListener {

        final HorseBt activity;
        final long totalBytes;
        final int maxProgress;

        BoostProgressListener(HorseBt activity, long totalBytes) {
            this.activity = activity;
            this.totalBytes = totalBytes;
            this.maxProgress = 100;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            // Scales the animated step to bytes, multiplying in long before dividing: with
            // totalBytes 524288000 (500 MiB), step 25 gives 131072000 bytes.
            long currentBytes = (Integer) animator.getAnimatedValue() * totalBytes / maxProgress;

            if (activity.cleanProgressBar.getVisibility() == View.GONE) {
                activity.cleanProgressBar.setVisibility(View.VISIBLE);
            }

            // The size is split into number and unit, so the number can be drawn at twice the size
            // in white.
            String[] currentSize = BoosterUtils.splitFileSize(currentBytes);
            String currentText = currentSize[0] + " " + currentSize[1];
            BoosterUtils.setHighlightText(HorseBt.this, processInfoText, 2.0f, currentSize[0], currentText, R.color.white);
            cleanStopBtn.setVisibility(View.VISIBLE);
            scanningLayout.setVisibility(View.VISIBLE);

            if (totalBytes > 0) {
                // Because currentBytes is derived from totalBytes, this returns the step itself:
                // step 25 of 500 MiB gives 25 percent.
                int percent = (int) (currentBytes * 100 / totalBytes); // 0 - 100
                cleanProgressBar.setProgress(percent);
            } else {
                // no known total: progress is measured against 800 MB
                int percent;
                // Past 838860800 bytes (800 MB) the bar holds at 95, within the last 5 percent it
                // holds at 90, and otherwise it shows the plain share. With totalBytes -1,
                // currentBytes runs from 0 to -1 and the bar stays at 0.
                long remainBytes = 838860800L - currentBytes;
                if (currentBytes >= 838860800L) {
                    percent = 95;
                } else if (remainBytes * 100 / 838860800L <= 5) {
                    percent = 90;
                } else {
                    percent = (int) (currentBytes * 100 / 838860800L);
                }
                cleanProgressBar.setProgress(percent);
            }
        }

    }

    /**
     * Hides the scan views. Only while the screen is visible does it count a success and open the
     * result page with totalMemory. The activity finishes either way, so a boost that ends after
     * back or home closes silently.
     */
    private void finishBoost() {
        scanningLayout.setVisibility(View.GONE);
        circleIcon.setVisibility(View.GONE);

        if (isVisible) {
            boostSucceeded = true;
            EventTracker.trackEvent(this, "phoneboost", "boost_success");
            BoosterUtils.startBoostResultPage(this, totalMemory, "PAGE_BOOST", isVisible);
        }
        finish();
    }

	Animation rotateAnimation;
	ProgressBar cleanProgressBar;
	TextView processInfoText;
	TextView cleanStopBtn;
	
	/**
	 * Collects per-process memory off the main thread, then starts the count-up and the app
	 * cycling on the main thread.
	 */
	private final class ScanProcessesTask extends OmAsyncTask {

        private int shownCount;

        @Override
        protected final Object doInBackground(Object[] params) {
            processMemoryMap = MemoryScanner.collectMemoryByProcess(HorseBt.this, null);
            processCount = processMemoryMap.size();
            // totalMemory is reset before summing so that no earlier value is added to; for
            // example, entries of 100 MiB and 250 MiB give 350 MiB.
            totalMemory = 0;
            for (Long value : processMemoryMap.values()) {
                totalMemory += value;
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object object) {
            processCount = processMemoryMap.size();
            // With nothing to reclaim, the result page opens with 0 bytes and the screen closes
            // with no animation or kill. Unlike finishBoost, this path does not check isVisible
            // and leaves boostSucceeded false, so onDestroy tracks boost_fail.
            if (totalMemory > 0) {
                startProgressAnimation(totalMemory, animatorListener);
                // The keys are copied into a new set, so the iterator walks a fixed snapshot while
                // showNextApp runs across several handler posts.
                Set<String> set = new HashSet<String>(processMemoryMap.keySet());
                Iterator<String> iterator = set.iterator();
                showNextApp(iterator);
            } else {
                BoosterUtils.startBoostResultPage(HorseBt.this, 0, "PAGE_BOOST", true);
                finish();
            }
        }

        /**
         * Shows one app, then schedules the next, and stops when the set runs out or the animation
         * has ended. shownCount rises before the delay is chosen, so apps one to three stay 300 ms
         * each and later ones 50 ms; within the 2000 ms count-up, that leaves about 1100 ms for
         * roughly 22 more apps.
         */
        private void showNextApp(final Iterator<String> iterator) {
            if (iterator != null && iterator.hasNext() && isAnimating) {
                String packageName = iterator.next();
                showAppInfo(packageName);
                shownCount++;

                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked again because the animation may end during the delay.
                        if (isAnimating) {
                            showNextApp(iterator);
                        }
                    }

                }, shownCount < 4 ? 300 : 50); // first apps every 300 ms, then every 50 ms
            }
        }

    }

    /**
     * Kills every package in processMemoryMap in the background; nothing is done with the result.
     */
    private final class CleanProcessesTask extends OmAsyncTask<Object, Integer, Object> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The keys are copied into a separate set before the kill call.
            Set<String> packageList = new HashSet<String>();
            packageList.addAll(processMemoryMap.keySet());
            MemoryScanner.killProcesses(HorseBt.this, packageList);
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }

    TextView processAppName;
    ImageView processAppIcon;
    View processAppInfo;
    View scanningLayout;
    View scanLoadingLayout;

    /**
     * Shows the package's icon and label. An empty name is ignored, and a package that is not
     * installed leaves the previous icon and name in place.
     */
    private void showAppInfo(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                Drawable appIcon = getPackageManager().getApplicationIcon(packageName);
                processAppIcon.setImageDrawable(appIcon);
                processAppName.setText(getPackageManager().getApplicationLabel(applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

	/**
	 * Clears the menu and returns true, so the toolbar shows no menu items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
    	return true;
    } 
    
    /**
     * The up button marks the screen hidden before finishing, so a boost still running ends
     * without a result page.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == android.R.id.home) {
    		isVisible = false;
    		finish();
    	}  
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back marks the screen hidden. During a kill it also detaches the overlay and clears its
	 * animations, ignoring any exception from that teardown. The key event is still passed to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isVisible = false;
            if (isBoosting) {
				if (trafficOverlay != null && trafficOverlay.attached) {
					com.ralrobex.booster.security.battery.memory.traffic.OverlayViewHolder overlay = trafficOverlay;
					try {
						// attached is checked again on the local reference and cleared after
						// removal, so the view is not removed twice.
						if (overlay.attached) {
							overlay.windowManager.removeView(overlay.layoutRoot);
							overlay.attached = false;
						}
						if (overlay.iconView != null) {
							overlay.iconView.clearAnimation();
						}
						if (overlay.backgroundView != null) {
							overlay.backgroundView.clearAnimation();
						}
					} catch (Exception e) {
					}
				}
				backPressed = true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the animations, scan task and handler callbacks started by this screen, and reports
	 * boost_fail when no result page was opened.
	 */
	protected void onDestroy() {
		super.onDestroy();
		isVisible = false;
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		if (circleIcon != null) {
			circleIcon.clearAnimation();
		}
		if (!boostSucceeded) {
			EventTracker.trackEvent(this, "phoneboost", "boost_fail");
		}
        if (scanTask != null) {
            scanTask.cancel(true);
        }

		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.removeAllListeners();
        }
        if (cleanBtnBg != null) {
            cleanBtnBg.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    ScanProcessesTask scanTask;

    /**
     * Counts from 0 to 100 over 2000 ms. BoostProgressListener maps each step onto totalBytes, and
     * the given listener handles start and end. The animator is kept in progressAnimator so that
     * onDestroy can cancel it.
     */
    private void startProgressAnimation(long totalBytes, Animator.AnimatorListener listener) {
        progressAnimator = new ValueAnimator();
        progressAnimator.setObjectValues(new Object[]{Integer.valueOf(0), Integer.valueOf(100)});
        progressAnimator.setDuration(2000L);
        progressAnimator.addUpdateListener(new BoostProgressListener(this, totalBytes));
        progressAnimator.addListener(listener);
        progressAnimator.start();
    }

    @Override
	protected void onResume() {
        super.onResume();
        // Marks the screen visible again, so a boost ending from now on opens the result page.
        isVisible = true;
        EventTracker.trackEvent(this, "phoneboost", "null");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A boost that ends while the screen is away finishes without opening the result page.
        isVisible = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only logs its source again and updates the preset fields; it does not
        // restart the scan or the animation.
        handleIntent(intent);
    }

    TextView timeProgress;
    CircleProgressBar timeProgressbar;
    ImageView cleanBottomBtnTagIcon;
    View timeProgressbarLayout;
    View cleanBottomBtnLayout;
    View cleanBtnBg;
    ValueAnimator fadeAnimator;
}
