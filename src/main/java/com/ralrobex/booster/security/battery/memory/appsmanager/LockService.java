/*
 * Polls the foreground app every 1.5 s on a background thread. When a locked package is in front
 * and has no unlock still in effect, the thread sends MSG_UNLOCK_NEED to lockHandler on the main
 * thread, which fills in and attaches the pattern overlay and pauses the thread. The result
 * messages set the two shared flags and lastUnlockedPackage under the stateFlags lock, then resume
 * the thread. After an unlock the app stays open until lockTimeout ms after the user leaves it,
 * or, when the configured delay is negative, until resetTask clears unlockedApps on screen on.
 * onStartCommand starts the thread once and onDestroy stops it.
 */
package com.ralrobex.booster.security.battery.memory.appsmanager;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.c.LockSettingsChangedEvent;
import com.ralrobex.booster.security.battery.memory.c.ForegroundAppEvent;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.traffic.AppLockOverlay;
import com.ralrobex.booster.security.battery.memory.traffic.BannerAdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fw.basemodules.ad.b.AdCreative;
import com.fw.basemodules.ad.b.AdLoader;
import com.fw.basemodules.ad.b.AdResult;
import com.fw.basemodules.ad.core.AdManager;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.util.AlpSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class LockService extends Service {
	
	/*
	 * SHOW_UNLOCK 是否锁应用解锁界面
	 * UNLOCK_SUCCESS 上次应用是否解锁成功
	 * 根据以上两个标志，来确定是否需要锁应用
	 * 
	 * */
	private final static String FLAG_SHOW_UNLOCK = "SHOW_UNLOCK";
	private final static String FLAG_UNLOCK_SUCCESS = "UNLOCK_SUCCESS";
	
	private ActivityManager activityManager;
	private AppLockOverlay lockView;
	/** 所有被锁应用 */
	private HashSet<String> lockedApps;
	/**
	 * Packages unlocked while lockForever holds. They are seeded in onCreate from the persisted
	 * list and emptied by resetTask.
	 */
	private HashSet<String> unlockedApps;
	private SharedPreferences prefs;
	/**
	 * Both keys are put in onCreate and never removed, so the unboxing get calls in the watcher
	 * never meet null.
	 */
	private HashMap<String,Boolean> stateFlags;
	/**
	 * Package whose unlock is in effect right now. It is cleared once a different app comes to the
	 * front.
	 */
	private String lastUnlockedPackage;
	/**
	 * Package to the time in ms at which the user left it after unlocking. The grace period is
	 * counted from leaving, not from unlocking.
	 */
	private HashMap<String,Long> unlockTimes;
	/**
	 * Milliseconds, from the configured delay in seconds times 1000. A negative value switches on
	 * lockForever.
	 */
	private long lockTimeout;
	private String lockTimeText;
	private boolean lockForever;
	
	/**
	 * Created in onCreate on the main thread. ScreenReceiver posts pauseWatcherTask and resetTask
	 * to it.
	 */
	Handler handler;
	Runnable pauseWatcherTask;
	Runnable resetTask;
	
	private BroadcastReceiver screenReceiver;
	
	private ForegroundWatcher watcher;
	private Thread watcherThread;
	
	/**
	 * Also handed to the overlay as lockView.handler in MSG_UNLOCK_NEED, so the overlay can post
	 * its result messages back to this handler.
	 */
	private Handler lockHandler = null;

	/**
	 * Polling loop run on watcherThread. The stopped and paused flags are volatile so that writes
	 * from the main thread are seen by the loop.
	 */
	public final class ForegroundWatcher implements Runnable{
				
		private String ownPackage = LockService.this.getPackageName();
		
		volatile boolean stopped = false;
		volatile boolean paused = false;
		
		/**
		 * Returns the package in front, or null when none is found or any exception occurs.
		 */
		private String getForegroundPackage(){
			
			String packageName = null;
			try{
				if(Build.VERSION.SDK_INT>20){
					
					long ts = System.currentTimeMillis();	
					UsageStatsManager usm = (UsageStatsManager) LockService.this.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
			    	UsageEvents.Event usageEvent = new UsageEvents.Event();
			    	// Looks back one hour (3,600,000 ms). The loop keeps overwriting packageName,
			    	// so the newest MOVE_TO_FOREGROUND event in that window wins.
			    	UsageEvents usageEvents = usm.queryEvents(ts - 1000 * 60 * 60, ts);
			    	
			        while (usageEvents.hasNextEvent()) {
			            usageEvents.getNextEvent(usageEvent);
			            if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
			            	packageName = usageEvent.getPackageName();
			            }
			        }
			        
			        if(TextUtils.isEmpty(packageName)){
			        	packageName = null;
			        }
				}else{
					List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
					packageName = tasks.get(0).topActivity.getPackageName();
				}				
			}catch(Exception e){
				packageName = null;
			}
			
			return packageName;
		}
		
		public void run(){
			
			while(!stopped){
				
				// While paused, the thread blocks on the watcherThread monitor until resumeWatcher
				// calls notifyAll, or onDestroy stops it. The flag is read only here, under the
				// monitor, so a poll already under way finishes first and no notify is missed.
				synchronized(watcherThread){
					while(paused && !stopped){
						try{
							watcherThread.wait();
						}catch(InterruptedException e){							
							e.printStackTrace();
						}
					}
				}
				if(stopped){
					break;
				}
				
				String packageName = getForegroundPackage();

				if(packageName!=null){

					// An unlock ends when the user moves to an app other than this one, the system
					// UI or the unlocked app itself. Showing the shade therefore does not end it.
					// The leave time is stamped for the grace check.
					if(stateFlags.get(FLAG_UNLOCK_SUCCESS).booleanValue()){
						if(lastUnlockedPackage!=null){
							if(!packageName.equals(ownPackage)
								&& !packageName.equals("com.android.systemui")
								&& !packageName.equals(lastUnlockedPackage)){
								
								synchronized(stateFlags){									
									stateFlags.put(FLAG_UNLOCK_SUCCESS, Boolean.FALSE);
									unlockTimes.put(lastUnlockedPackage, System.currentTimeMillis());
									lastUnlockedPackage = null;
								}
							}
						}					
					}
					
					boolean needLockApp = false;
					if(packageName.equals(ownPackage)
							|| packageName.equals("com.android.systemui")){
						needLockApp = false;
					}else{
						
						needLockApp = false;
						// 首先锁屏设置已经安装应用大于0
						if(!BoosterUtils.isAppLockPatternSet(LockService.this)
								|| lockedApps.size()<=0){
							needLockApp = false;
							
						}else{						
							
							if(packageName.equals(ownPackage)){
								needLockApp = false;
							}else if(stateFlags.get(FLAG_SHOW_UNLOCK).booleanValue()
									|| stateFlags.get(FLAG_UNLOCK_SUCCESS).booleanValue()){
								
								needLockApp = false;
								
							}else if(lockedApps.contains(packageName)){
								needLockApp = true;
							}					
							
						}
						
					}

					if(needLockApp){
						
						boolean appUnlocked = false;
						// Example: lockTimeout 30,000 and the app was left at t=100,000. At
						// t=120,000 the difference is 20,000 < 30,000, so there is no overlay. At
						// t=140,000 the difference is 40,000, so the overlay is shown.
						if(lockForever){
							appUnlocked = unlockedApps.contains(packageName);							
						}else if(unlockTimes.keySet().contains(packageName)){
							long lastTime = unlockTimes.get(packageName).longValue();						
							if(System.currentTimeMillis()-lastTime<lockTimeout){
								appUnlocked = true;
							}
						}
						
						if(!appUnlocked){
							// The overlay is added through WindowManager, so the work moves to
							// lockHandler on the main thread instead of running here.
							Message msg = Message.obtain();
							msg.obj = packageName;
							msg.what = MSG_UNLOCK_NEED;
							
							lockHandler.sendMessage(msg);
							
						}else{
							// Still within the grace period, so the app becomes the current
							// unlock. Later polls skip it until the user leaves.
							synchronized(stateFlags){
								stateFlags.put(FLAG_SHOW_UNLOCK, Boolean.FALSE);
								stateFlags.put(FLAG_UNLOCK_SUCCESS, Boolean.TRUE);
								lastUnlockedPackage = packageName;
							}
						}
					}
					// Posted on every poll that finds a package, locked or not.
					EventBus.getDefault().post(new ForegroundAppEvent(packageName));
				}

				
				try{
					Thread.sleep(1500);
				}catch(InterruptedException e){					
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Looks through all running services for this class name and starts the service only when it
	 * is absent. A repeated start is harmless, because onStartCommand starts the thread only from
	 * the NEW state.
	 */
	public static void ensureRunning(Context context){
		
		String svcClsName = LockService.class.getName();
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager!=null){
	        List<ActivityManager.RunningServiceInfo> svcList = manager.getRunningServices(Integer.MAX_VALUE);
	
	        if(svcList!=null && svcList.size()>0){
		        for(int i=0;i<svcList.size();i++){
		            if(svcList.get(i).service.getClassName().equals(svcClsName)){
		                isRunning = true;
		                break;
		            }
		        }
	        }  
	        
        }		

        if(!isRunning){
        	context.startService(new Intent(context, LockService.class));
        }		
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	
	/**
	 * Only sets the flag. The thread checks it at the top of its next iteration, so a poll already
	 * under way still finishes.
	 */
	final void pauseWatcher(){
		watcher.paused = true;
	}
	
	/**
	 * The flag is cleared before notifyAll, so a thread woken from wait sees paused false and
	 * leaves its wait loop.
	 */
	private void resumeWatcher(){		
		watcher.paused = false;
		
		synchronized(watcherThread){
			watcherThread.notifyAll();
		}		
	}


	@Override
	public void onCreate() {
		
		super.onCreate();
			
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);		
		// The overlay is built with the pattern stored at the time the service is created.
		lockView = new AppLockOverlay(this,windowManager,AlpSettings.Security.getPattern(this));
		
		activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		prefs = getSharedPreferences("BC",Context.MODE_PRIVATE);
		lockTimeout = BoosterUtils.getAppLockDelayTime(this)*1000L;
		lockTimeText = BoosterUtils.formatLockDelay(this, lockTimeout/1000);
		lockForever = (lockTimeout<0);
		unlockedApps = new HashSet<String>();
		// Stored as "pkg:time:pkg:time". The list is used only if the token count is even and the
		// last timestamp is under one hour old. Example: "a:1000:b:5000" gives 4 tokens with last
		// 5000; if now minus 5000 is under 3,600,000, both a and b are added. A parse error leaves
		// the set empty.
		String unlockedTimes = prefs.getString("UNLOCKED_APPS", "");
		if(!TextUtils.isEmpty(unlockedTimes)){
			if(unlockedTimes.contains(":")){
				try{
					String[] tokens = unlockedTimes.split(":");
					if(tokens.length%2==0 ){
						long lastUnlockTime = Long.parseLong(tokens[tokens.length-1]);
						if(System.currentTimeMillis()- lastUnlockTime < 1000*60*60){
							for(int i=0;i<tokens.length;i+=2){
								unlockedApps.add(tokens[i]);
							}
						}
					}
					
				}catch(Exception e){
					
				}
			}
		}
		
		lockedApps = AppManagerUtils.getLockedPackages(this);
		stateFlags = new HashMap<String, Boolean>();
		stateFlags.put(FLAG_SHOW_UNLOCK, Boolean.FALSE);
		stateFlags.put(FLAG_UNLOCK_SUCCESS, Boolean.FALSE);
		unlockTimes = new HashMap<String, Long>();
		
		// Overrides dispatchMessage, so every message to this handler goes through this switch.
		lockHandler = new Handler(){
			public final void dispatchMessage(Message msg) {
				
				switch(msg.what){
				
				case MSG_UNLOCK_NEED:
					
					String packageName = (String) msg.obj;
					
					synchronized(stateFlags){
						// SHOW_UNLOCK true keeps the watcher from asking again while the overlay
						// is up.
						stateFlags.put(FLAG_SHOW_UNLOCK, Boolean.TRUE);
						stateFlags.put(FLAG_UNLOCK_SUCCESS, Boolean.FALSE);
					}
					
					AdManager.getInstance(LockService.this).requestAd(16);
					
					// 重置解锁界面，显示被锁应用的图标和名称
					lockView.lockedPackage = packageName;
					lockView.lockPatternView.clearPattern();
					lockView.appIcon.setImageDrawable(null);
					lockView.appName.setText("");
					lockView.bannerContainer.setVisibility(View.GONE);
					lockView.topAdLayout.setVisibility(View.GONE);
					lockView.lockPatternView.setInStealthMode(BoosterUtils.isAppLockHideTrack(lockView.context));
					if(lockView.lockedPackage!=null && !TextUtils.isEmpty(lockView.lockedPackage)){
						Drawable icon = BoosterUtils.getAppIcon(lockView.context, lockView.lockedPackage);
						if(icon!=null){
							lockView.appIcon.setImageDrawable(icon);
						}
						lockView.appName.setText(AppManagerUtils.getAppLabel(lockView.context, lockView.lockedPackage));
						lockView.infoText.setVisibility(View.GONE);
						if(icon!=null){
							lockView.toolbarAppIcon.setImageDrawable(icon);
						}else{
							lockView.toolbarAppIcon.setImageResource(R.drawable.icon_app);
						}
						lockView.toolbarAppName.setText(AppManagerUtils.getAppLabel(lockView.context, lockView.lockedPackage));
					}else{
						lockView.infoText.setVisibility(View.VISIBLE);
					}
					
					// 加载广告并把解锁界面加到窗口上
					try{
						lockView.handler = lockHandler;
						// The ad setup and addView run only when the overlay is not yet attached,
						// so a repeated request reuses the window already shown.
						if(!lockView.attached){
							lockView.adLoader = AdManager.getInstance(lockView.context.getApplicationContext());
							if(lockView.bannerContainer.getChildCount()<=0){
								// A banner id is taken only from the first creative of the first
								// placement, and only when that creative's type is 1. Otherwise no
								// banner is made.
								AdResult adResult = AdLoader.getAdResult(lockView.context, 18, null);
								String bannerId;
								AdResult.Placement placement;
								AdCreative creative;
								if(adResult!=null && adResult.placements!=null && adResult.placements.size()>0
										&& (placement = adResult.placements.get(0))!=null
										&& placement.creatives!=null && placement.creatives.size()>0
										&& (creative = placement.creatives.get(0))!=null && creative.type==1){
									bannerId = creative.placementId;
								}else{
									bannerId = null;
								}
								if(!TextUtils.isEmpty(bannerId)){
									lockView.adView = new AdView(lockView.context, bannerId, AdSize.BANNER_HEIGHT_50);
									lockView.bannerContainer.addView(lockView.adView);
									lockView.adView.setAdListener(new BannerAdListener(lockView));
									lockView.adView.loadAd();
								}
							}
							lockView.adLoader.setAdListener(16, lockView.adListener);
							lockView.adData = lockView.adLoader.getAd(16);
							if(lockView.adData!=null){
								AdResult.Placement adPlacement = lockView.adData.getPlacement();
								if(adPlacement!=null && adPlacement.creatives!=null && adPlacement.creatives.size()>0){
									lockView.adClickUrl = adPlacement.creatives.get(0).placementId;
								}
								lockView.refreshAd();
							}
							lockView.windowManager.addView(lockView.overlayRoot, lockView.overlayParams);
							lockView.attached = true;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Polling stops until MSG_UNLOCK_SUCCESS, MSG_UNLOCK_FAIL, MSG_LOCK_END or
					// resetTask resumes it.
					pauseWatcher();
					
					break;
					
				case MSG_UNLOCK_SUCCESS:
					
					packageName = (String) msg.obj;
					synchronized(stateFlags){
						stateFlags.put(FLAG_SHOW_UNLOCK, Boolean.FALSE);
						stateFlags.put(FLAG_UNLOCK_SUCCESS, Boolean.TRUE);
						lastUnlockedPackage = packageName;
					}
					
					// Appends "pkg:now" to the persisted list. Example: stored "a:1000" and b
					// unlocked at 5000 gives "a:1000:b:5000".
					if(!TextUtils.isEmpty(packageName)){
						unlockedApps.add(packageName);
						String data = prefs.getString("UNLOCKED_APPS", "");
						if(!TextUtils.isEmpty(data)){
							data += "";
							data += ":";
						}
								
						data += packageName;
						data += ":";
						data += System.currentTimeMillis();
						prefs.edit().putString("UNLOCKED_APPS",data).commit();
					}
					

					
					String appName = AppManagerUtils.getAppLabel(LockService.this, packageName);
					
					// Forever mode names the app. Otherwise the toast shows the formatted delay.
					String message = lockForever?getString(R.string.unlock_success_toast_2,appName):getString(R.string.unlock_success_toast,lockTimeText);
					Toast.makeText(LockService.this, message, Toast.LENGTH_SHORT).show();
					
					resumeWatcher();
					
					break;
					
				case MSG_UNLOCK_FAIL:
				case MSG_LOCK_END:
					
					// Failure or end of lock clears any unlock in effect. The watcher resumes 500
					// ms later through a Handler made on the main thread.
					synchronized(stateFlags){
						stateFlags.put(FLAG_SHOW_UNLOCK, Boolean.FALSE);
						stateFlags.put(FLAG_UNLOCK_SUCCESS, Boolean.FALSE);
						lastUnlockedPackage = null;
					}					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {							
							resumeWatcher();
						}
					}, 500);
					break;
				
				}
			}
			
		};
		
		watcher = new ForegroundWatcher();
		watcherThread = new Thread(watcher);
		
		handler = new Handler();
		pauseWatcherTask = new Runnable() {
			
			@Override
			public void run() {
				pauseWatcher();				
			}
		};
		// Clears all grace state, in memory and in prefs, then resumes polling. ScreenReceiver
		// posts it when the screen turns on.
		resetTask = new Runnable() {
			
			@Override
			public void run() {
				
				unlockedApps.clear();
				prefs.edit().putString("UNLOCKED_APPS","").commit();
				unlockTimes.clear();
				synchronized(stateFlags){
					stateFlags.put(FLAG_SHOW_UNLOCK, Boolean.FALSE);
					stateFlags.put(FLAG_UNLOCK_SUCCESS, Boolean.FALSE);
					lastUnlockedPackage = null;
				}					
				
				resumeWatcher();
			}
		};
		
		screenReceiver = new ScreenReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);		
		registerReceiver(screenReceiver, intentFilter);
		
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Stops polling while the locked set and delay settings are reloaded, then resumes.
	 */
	public void onEvent(LockSettingsChangedEvent event){
		
		pauseWatcher();
		
		
		synchronized(lockedApps){
			
			lockedApps = AppManagerUtils.getLockedPackages(this);
			lockTimeout = BoosterUtils.getAppLockDelayTime(this)*1000L;
			lockTimeText = BoosterUtils.formatLockDelay(this, lockTimeout/1000);
			lockForever = (lockTimeout<0);
		}
		
		resumeWatcher();
	}
	
	@Override
	public void onDestroy() {
		
		// Checked only at the top of the loop, so the thread can still finish its current sleep.
		// A paused thread is woken so that it ends, and a shown overlay is removed.
		watcher.stopped = true;
		synchronized(watcherThread){
			watcherThread.notifyAll();
		}
		lockView.hideOverlay();
		handler.removeCallbacks(pauseWatcherTask);
		
		unregisterReceiver(screenReceiver);
		
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);

	}

	/**
	 * The thread starts only from the NEW state, so later start commands do nothing. START_STICKY
	 * asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		if(watcherThread.getState()==Thread.State.NEW){
			watcherThread.start();
		}		

		
		super.onStartCommand(intent, flags, startId);

		return START_STICKY;
	}
	
	/**
	 * Message codes handled by lockHandler.
	 */
	public static final int MSG_UNLOCK_NEED = 1,MSG_UNLOCK_SUCCESS = 2,MSG_UNLOCK_FAIL = 3,MSG_LOCK_END = 4;

}
