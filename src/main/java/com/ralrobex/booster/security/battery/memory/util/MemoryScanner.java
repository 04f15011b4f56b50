/*
 * Finds running third-party packages, measures their memory and kills their background processes.
 * Scans start from ActivityManager's running-process list and switch to the running-service list
 * when that list is too short. Both paths skip this app's own package and packages in
 * WhiteListLoader's whitelist, and may skip system apps. getKillablePackages builds on
 * getUserRunningPackages, and killProcesses kills a given set of packages. Memory figures are in
 * bytes: per-process PSS comes in kilobytes and is multiplied by 1024, and device-wide figures
 * come from /proc/meminfo and ActivityManager.MemoryInfo.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MemoryScanner {
	
	/**
	 * Called once for each measured package entry. It receives the process name (or the package
	 * name in the service fallback), its PSS in bytes, and the scan position as a percentage of
	 * the list.
	 */
	public interface ProcessMemoryListener {
		public void onProcessMemory(String processName, long procMemory, int progressPercent);
	}
	
	/**
	 * Receives a running count of kill requests, not a percentage.
	 */
	public interface ProgressListener {
		public void onProgress(int progressPercent);
	}

	/**
	 * Keys are process names when the process list is used, but package names in the service
	 * fallback. A process listing several qualifying packages is measured once per package, and
	 * its PSS is added each time under the same key.
	 */
	public static HashMap<String, Long> collectMemoryByProcess(Context context, ProcessMemoryListener listener) {
		HashMap<String, Long> pkgMemoryMap = new HashMap<String, Long>();
		if (context != null) {
			HashSet<String> whiteListSet = WhiteListLoader.loadWhiteList(context);
			ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcList = am.getRunningAppProcesses();
			PackageManager pm = context.getPackageManager();
			// A null list, or one with five or fewer entries, takes the service branch.
			if (appProcList != null && appProcList.size() > 5) {
				int i = 0;
				int size = appProcList.size();
				for (RunningAppProcessInfo appProcInfo : appProcList) {
					// i counts every entry, skipped ones included, so progress reaches 100 on the
					// last entry: the 3rd of 12 processes reports 3*100/12 = 25.
					i++;
					String pkgList[] = appProcInfo.pkgList;
					// Importance values grow as priority falls, so this keeps the foreground level
					// and every less important one.
					if (appProcInfo.importance >= RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						for (int j = 0; j < pkgList.length; j++) {
							if (pkgList[j].equals(context.getPackageName())) {
								continue;
							}
							if (whiteListSet.contains(pkgList[j])) {
								continue;
							}
							try {
								PackageInfo packageInfo = pm.getPackageInfo(pkgList[j], 0);
								if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
									continue;
								}
								int id[] = new int[] {appProcInfo.pid};
								android.os.Debug.MemoryInfo memInfos[] = am.getProcessMemoryInfo(id);
								// getTotalPss is in kilobytes. A zero reading is skipped, so that
								// process gets no callback and no map entry.
								int mem = memInfos[0].getTotalPss();
								if (mem != 0) {
									if (listener != null) {
										// The cast to long comes before the multiply, so large
										// readings do not overflow int: 3,000,000 kB gives
										// 3,072,000,000 bytes, which is above the int maximum.
										listener.onProcessMemory(appProcInfo.processName, (long) mem * 1024, i * 100 / size);
									}
									if (pkgMemoryMap.containsKey(appProcInfo.processName)) {
										long memValue = pkgMemoryMap.get(appProcInfo.processName);
										pkgMemoryMap.put(appProcInfo.processName, memValue + (long) mem * 1024);
									} else {
										pkgMemoryMap.put(appProcInfo.processName, new Long((long) mem * 1024));
									}
								}
							} catch (NameNotFoundException e) {
							}
						}
					}
				}
			} else {
				// Few visible processes: fall back to the running services
				List<RunningServiceInfo> runingServiceList = am.getRunningServices(Integer.MAX_VALUE);
				if (runingServiceList != null && runingServiceList.size() > 0) {
					int i = 0;
					int size = runingServiceList.size();
					for (RunningServiceInfo serviceInfo : runingServiceList) {
						// As in the process branch, skipped services still advance the progress
						// count.
						i++;
						String pkgName = serviceInfo.service.getPackageName();
						if (pkgName.equals(context.getPackageName())) {
							continue;
						}
						if (whiteListSet.contains(pkgName)) {
							continue;
						}
						try {
							PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
							if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
								continue;
							}
							int id[] = new int[] {serviceInfo.pid};
							android.os.Debug.MemoryInfo memInfos[] = am.getProcessMemoryInfo(id);
							int mem = memInfos[0].getTotalPss();
							if (mem != 0) {
								if (listener != null) {
									listener.onProcessMemory(pkgName, (long) mem * 1024, i * 100 / size);
								}
								if (pkgMemoryMap.containsKey(pkgName)) {
									long memValue = pkgMemoryMap.get(pkgName);
									pkgMemoryMap.put(pkgName, memValue + (long) mem * 1024);
								} else {
									pkgMemoryMap.put(pkgName, new Long((long) mem * 1024));
								}
							}
						} catch (NameNotFoundException e) {
						}
					}
				}
			}
		}
		return pkgMemoryMap;
	}

	/**
	 * Returns a set, so a package found in several processes appears only once.
	 */
	public static HashSet<String> getUserRunningPackages(Context context, boolean filterSystemApp) {
		HashSet<String> whiteListSet = WhiteListLoader.loadWhiteList(context);
		HashSet<String> retPkgList = new HashSet<String>();
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			List<RunningAppProcessInfo> appProcList = am.getRunningAppProcesses();
			if (appProcList != null && appProcList.size() > 5) {
				for (RunningAppProcessInfo appProcInfo : appProcList) {
					String pkgList[] = appProcInfo.pkgList;
					if (appProcInfo.importance >= RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						for (int i = 0; i < pkgList.length; i++) {
							if (pkgList[i].equals(context.getPackageName())) {
								continue;
							}
							if (whiteListSet.contains(pkgList[i])) {
								continue;
							}
							try {
								PackageInfo packageInfo = pm.getPackageInfo(pkgList[i], 0);
								// With filterSystemApp false every found package is kept; with
								// true, FLAG_SYSTEM packages are dropped.
								if (!filterSystemApp || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
									retPkgList.add(pkgList[i]);
								}
							} catch (NameNotFoundException e) {
							}
						}
					}
				}
			} else {
				// Few visible processes: fall back to the running services
				List<RunningServiceInfo> runingServiceList = am.getRunningServices(Integer.MAX_VALUE);
				if (runingServiceList != null && runingServiceList.size() > 0) {
					for (RunningServiceInfo serviceInfo : runingServiceList) {
						String pkgName = serviceInfo.service.getPackageName();
						if (pkgName.equals(context.getPackageName())) {
							continue;
						}
						if (whiteListSet.contains(pkgName)) {
							continue;
						}
						try {
							PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
							// In this branch system apps are dropped whatever filterSystemApp
							// says.
							if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
								continue;
							}
							retPkgList.add(pkgName);
						} catch (NameNotFoundException e) {
						}
					}
				}
			}
		}
		return retPkgList;
	}
	
	/**
	 * Builds on getUserRunningPackages, then drops a fixed set of package names and any package
	 * that PackageManager can no longer find.
	 */
	public static List<String> getKillablePackages(Context context, boolean filterSystemApp) {
		HashSet<String> ownPkgNames = new HashSet<String>();
		ownPkgNames.add("com.ralrobex.security.memory.booster.battery");
		ownPkgNames.add("com.ralrobex.booster.security.battery.memory");
		ownPkgNames.add("com.ralrobex.battery.speed.booster.security.memory");
		ownPkgNames.add("com.booster.clean.memory.security.speed");
		ownPkgNames.add("com.ralrobex.phone.memory.booster.battery.security");
		ownPkgNames.add("com.ralrobex.phone.boost.android.battery.security");
		PackageManager pm = context.getPackageManager();
		HashSet<String> runningPkgNames = getUserRunningPackages(context, filterSystemApp);
		List<String> killablePkgNames = new ArrayList<String>(runningPkgNames.size());
		for (String pkgName : runningPkgNames) {
			if (ownPkgNames.contains(pkgName)) {
				continue;
			}
			try {
				ApplicationInfo app = pm.getApplicationInfo(pkgName, 0);
				// System apps go to the end, user apps to the front
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					killablePkgNames.add(pkgName);
				} else {
					// Inserting at index 0 puts user apps ahead of system apps, in the reverse of
					// the set's iteration order.
					killablePkgNames.add(0, pkgName);
				}
			} catch (NameNotFoundException e) {
			}
		}
		return killablePkgNames;
	}
	
	/**
	 * Compares the total from /proc/meminfo with ActivityManager's available figure. A total of
	 * 4,000,000,000 with 1,000,000,000 available gives 3,000,000,000 used and a result of 75. A
	 * zero total, as after a failed read, yields 0 instead of dividing by zero.
	 */
	public static int getMemoryUsagePercent(Context context) {
		long total = getTotalMemory();
		long used = total - getAvailableMemory(context);
		return total == 0 ? 0 : Float.valueOf(used * 100f / total).intValue();
	}

	public static long getTotalMemory() {
		long size = 0;
		String result = null;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
	        BufferedReader br = new BufferedReader(fr, 2048);
	        // Only the first line is read, and its digits are taken as kilobytes: "MemTotal:
	        // 3824504 kB" becomes 3824504 * 1024 = 3,916,292,096 bytes.
	        String text = br.readLine();
	        result = text.substring(text.indexOf("MemTotal:"));
	        br.close();
	        size = Long.parseLong(result.replaceAll("\\D+", "")) * 1024;
		} catch (IOException e) {
			// On an IOException the returned total stays 0.
			e.printStackTrace();
		}
        return size;
	}

	/**
	 * The memory in bytes (total PSS) of the running processes that hold any of the given packages,
	 * each process counted once.
	 */
	public static long getTotalMemory(Set<String> pkgNames, Context context) {
		long size = 0;
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcList = am.getRunningAppProcesses();
		if (appProcList != null) {
			for (RunningAppProcessInfo appProcInfo : appProcList) {
				for (String pkgName : appProcInfo.pkgList) {
					if (pkgNames.contains(pkgName)) {
						android.os.Debug.MemoryInfo memInfos[] = am.getProcessMemoryInfo(new int[] {appProcInfo.pid});
						// PSS is in kilobytes, so multiplying by 1024 gives bytes.
						size += (long) memInfos[0].getTotalPss() * 1024;
						break;
					}
				}
			}
		}
		return size;
	}

	/**
	 * Returns 0 when the context or the service is null. Otherwise it returns the byte count that
	 * ActivityManager reports as available.
	 */
	public static long getAvailableMemory(Context context) {
		long size = 0;
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				MemoryInfo mi = new MemoryInfo();
				activityManager.getMemoryInfo(mi);
				size = mi.availMem;
			}
		}
		return size;
	}
	
	/**
	 * Each package gets its own kill request. A failure for one package is printed, and the rest
	 * are still tried.
	 */
	public static void killProcesses(Context context, Set<String> pkgNameList) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (String pkgName : pkgNameList) {
			try {
				am.killBackgroundProcesses(pkgName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Targets only services not running in the foreground, and skips this app and whitelisted
	 * packages. A package with several such services is killed and counted once per service. Any
	 * exception ends the loop silently.
	 */
	public static void killBackgroundServices(Context context, ProgressListener listener) {
		if (context != null) {
			try {
				HashSet<String> whiteListSet = WhiteListLoader.loadWhiteList(context);
				ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningServiceInfo> runingServiceList = am.getRunningServices(Integer.MAX_VALUE);
				if (runingServiceList != null && runingServiceList.size() > 0) {
					int i = 0;
					for (RunningServiceInfo serviceInfo : runingServiceList) {
						String pkgName = serviceInfo.service.getPackageName();
						if (!serviceInfo.foreground) {
							if (pkgName.equals(context.getPackageName())) {
								continue;
							}
							if (whiteListSet.contains(pkgName)) {
								continue;
							}
							am.killBackgroundProcesses(pkgName);
							if (listener != null) {
								// The listener receives 1, 2, 3 and so on, one number for each
								// kill request.
								listener.onProgress(++i);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
