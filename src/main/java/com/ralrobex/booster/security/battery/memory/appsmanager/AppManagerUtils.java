/*
 * Static helpers that read package details, start launch, uninstall and install flows, and build
 * sets of package names from the PackageManager and from two content providers. Details come
 * either from an installed package (getInstalledAppInfo) or from an APK file on disk
 * (parseApkArchive), and insertAppRecord turns the latter into a row in BackupAppsProvider. The
 * set builders merge intent queries (launchers, input methods, mail, SMS, gallery) with the
 * CHAT_APPS and POPULAR_APPS lists, filtered by the installed set. Lock and notification-intercept
 * state are read and written as AppsProvider rows matched by PACKAGE_NAME. The only shared state
 * is the two static arrays, which are only read.
 */
package com.ralrobex.booster.security.battery.memory.appsmanager;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;
import com.fw.basemodules.utils.AppSetUtils;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members; nothing is created or kept per instance.
 */
public final class AppManagerUtils {
	/**
	 * Package names that getInstalledChatApps checks against the installed set, keeping this array
	 * order; several also appear in POPULAR_APPS, which the sets built from both lists absorb.
	 */
	private static String[] CHAT_APPS = new String[]{"com.facebook.orca", "com.facebook.katana", "com.instagram.android", "com.facebook.lite", "com.whatsapp", "com.google.android.apps.tachyon", "kik.android", "com.yahoo.mobile.client.android.mail", "com.skype.raider", "com.microsoft.office.outlook", "com.imo.android.imoim", "com.viber.voip", "com.pinger.textfree", "com.ktcs.whowho", "jp.naver.line.android", "com.snapchat.android", "com.google.android.gm", "com.tencent.mm", "com.kakao.talk", "com.google.android.talk", "com.google.android.apps.fireball", "com.paypal.android.p2pmobile", "com.google.android.apps.walletnfcrel", "com.google.android.apps.gmoney", "com.google.android.apps.photos", "com.facebook.moments"};
	/**
	 * Package names checked against the installed set by getInstalledPopularApps, which keeps them
	 * in this array order.
	 */
	private static String[] POPULAR_APPS = new String[]{"com.facebook.katana", "com.facebook.orca", "com.pandora.android", "com.whatsapp", "com.spotify.music", "com.instagram.android", "com.google.android.apps.tachyon", "kik.android", "com.zhiliaoapp.musically", "com.soundcloud.android", "com.yahoo.mobile.client.android.mail", "com.skype.raider", "com.clearchannel.iheartradio.controller", "com.microsoft.office.outlook", "com.imo.android.imoim", "com.viber.voip", "com.pinger.textfree", "com.google.android.calendar", "com.apple.android.music", "jp.naver.line.android", "com.kakao.talk", "com.ktcs.whowho", "com.iloen.melon", "com.ktmusic.geniemusic", "com.kakao.music", "com.tencent.mm", "com.snapchat.android", "com.studiosol.palcomp3", "com.facebook.lite", "tube.mp3.musica.player_offline", "com.google.android.gms", "com.mxtech.videoplayer.ad", "com.king.candycrushsaga", "com.lenovo.anyshare.gps", "com.surpax.ledflashlight.panel", "com.truecaller", "net.zedge.android", "devian.tubemate.home"};

	  /**
	   * Returns "" for null rather than throwing.
	   */
	  public static String sanitizeFileName(String str) {
	    if (str == null) {
	      return "";
	    }
	    // A run of any of \ / : " * ? < > | becomes a single underscore, so "a:/b?" becomes
	    // "a_b_".
	    return str.replaceAll("[\\\\/:\"*?<>|]+", "_");
	  }

	  public static String getBackupDirectory() {
	    // Absolute path under external storage; BackupTask creates it with mkdirs if it is
	    // missing.
	    return Environment.getExternalStorageDirectory() + File.separator + "BC" + File.separator + "backup";
	  }

	  public static String getDeviceBackupDirectory() {
	    // Same BC/backup tail as getBackupDirectory, but relative and prefixed with "device"
	    // instead of the external storage root.
	    return "device" + File.separator + "BC" + File.separator + "backup";
	  }

	  public static String getBackupMessage(Context paramContext, String paramString) {
		  // Strips the storage root and its separator from the BC folder path, so with root
		  // /storage/emulated/0 the path /storage/emulated/0/BC becomes "BC" and the message reads
		  // "... name.apk to /sdcard/BC/backup".
		  String str = (Environment.getExternalStorageDirectory() + File.separator + "BC").replace(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, "");
		  return paramContext.getString(R.string.backup) + " " + paramString + ".apk to /sdcard/" + str + File.separator + "backup";
	  }

	  /**
	   * Adds a row only when the path parses as an APK; an unreadable file adds nothing and raises
	   * no error.
	   */
	  public static void insertAppRecord(String paramString, Context paramContext) {
		  AppBean appInfo = parseApkArchive(paramContext, paramString);
	    if (appInfo != null) {
	    	ContentValues contentValues = new ContentValues();
	    	contentValues.put("APP_NAME", appInfo.appName);
	    	contentValues.put("PACKAGE_NAME", appInfo.packageName);
	    	contentValues.put("APP_VERSION", appInfo.versionName);
	    	contentValues.put("APP_SIZE", appInfo.appSize);
	    	contentValues.put("APP_SIZE_VALUE", Long.valueOf(appInfo.appSizeValue));
	    	contentValues.put("APP_APK_PATH", appInfo.apkPath);
	    	contentValues.put("APP_LAST_MODI", appInfo.lastModified);
	    	contentValues.put("APP_LAST_MODI_VALUE", Long.valueOf(appInfo.lastModifiedValue));
	    	// Inserts without checking for an existing row with the same APP_APK_PATH, so callers
	    	// that must avoid duplicates query first, as BackupTask does.
	    	paramContext.getContentResolver().insert(BackupAppsProvider.CONTENT_URI, contentValues);
	    }
	  }

	  /**
	   * Returns true only when startActivity returned without throwing; a null context or empty
	   * package name returns false without trying.
	   */
	  public static boolean launchApp(Context paramContext, String paramString) {
		  boolean bool = false;
	    if ((paramContext != null) && (!TextUtils.isEmpty(paramString)))
	      try {
	    	  // Any exception from resolving the launch intent or starting it is caught, and the
	    	  // method returns false.
	    	  paramContext.startActivity(paramContext.getPackageManager().getLaunchIntentForPackage(paramString));
	    	  bool = true;
	      } catch (Exception localException) {
	    	  localException.printStackTrace();
	      }
	    return bool;
	  }

	  public static void uninstallApp(Context paramContext, String paramString) {
	    try {
	    	// The package: URI together with ACTION_DELETE asks the system to show its uninstall
	    	// prompt for that package.
	    	Uri uri = Uri.parse("package:" + paramString);
	    	Intent localIntent = new Intent("android.intent.action.DELETE", uri);
	    	paramContext.startActivity(localIntent);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }

	  public static void installApk(Context paramContext, File paramFile) {
	    try {
	    	Intent intent = new Intent("android.intent.action.VIEW");
	    	// NEW_TASK lets the intent start from a context that is not an activity.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.setDataAndType(Uri.fromFile(paramFile), "application/vnd.android.package-archive");
	    	paramContext.startActivity(intent);
	    } catch (Exception localException)	    {
	    	localException.printStackTrace();
	    }
	  }

	  /**
	   * Returns null when the path is null or the PackageManager cannot read it as a package
	   * archive; otherwise returns a filled AppBean.
	   */
	  public static AppBean parseApkArchive(Context paramContext, String paramString) {
		  AppBean appInfo = new AppBean();
		  AppBean result = null;
		  PackageManager localPackageManager = paramContext.getPackageManager();
		  if (paramString != null) {
			  PackageInfo localPackageInfo = localPackageManager.getPackageArchiveInfo(paramString, PackageManager.GET_ACTIVITIES);
			  if (localPackageInfo != null) {
				  ApplicationInfo localApplicationInfo = localPackageInfo.applicationInfo;
				  // Pointing both source dirs at the archive lets loadLabel read the label from
				  // resources inside the APK file rather than from an installed copy.
				  localApplicationInfo.sourceDir = paramString;
				  localApplicationInfo.publicSourceDir = paramString;
				  appInfo.appName = localApplicationInfo.loadLabel(localPackageManager).toString();
				  appInfo.packageName = localApplicationInfo.packageName;
				  // A missing versionName is stored as "0", so versionName is never null here.
				  appInfo.versionName = (localPackageInfo.versionName == null ? "0" : localPackageInfo.versionName);
				  appInfo.versionCode = localPackageInfo.versionCode;
				  appInfo.apkPath = paramString;
				  File localFile = new File(paramString);
				  // If the file is gone, the size and date fields stay at their AppBean defaults
				  // while the bean is still returned.
				  if (localFile.exists()) {
					  appInfo.appSize = BoosterUtils.formatFileSize(localFile.length());
					  appInfo.appSizeValue = localFile.length();
					  appInfo.lastModified = BoosterUtils.formatDate(localFile.lastModified());
					  appInfo.lastModifiedValue = localFile.lastModified();
				  }
				  result = appInfo;
			  }
		  }
		  return result;
	  }

	  /**
	   * Returns null for a null context, for a package that is not installed, or when an
	   * OutOfMemoryError is thrown while loading the label.
	   */
	  public static AppBean getInstalledAppInfo(Context paramContext, String paramString) {
		  AppBean appInfo = null;
	    if (paramContext == null) {
	    	appInfo = null;
	    	return appInfo;
	    }
	    PackageManager localPackageManager = paramContext.getPackageManager();
	    appInfo = new AppBean();
	    appInfo.packageName = paramString;
	    try {
	      PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramString, 0);
	      appInfo.appName = ((String)localPackageManager.getApplicationLabel(localPackageInfo.applicationInfo));
	      appInfo.versionName = localPackageInfo.versionName;
	      appInfo.versionCode = localPackageInfo.versionCode;
	      appInfo.apkPath = localPackageInfo.applicationInfo.sourceDir;
	      int i = 1;
	      String str = localPackageInfo.applicationInfo.sourceDir;
	      File localFile = new File(str);
	      if (localFile.exists()) {
	    	  appInfo.appSize = BoosterUtils.formatFileSize(localFile.length());
	    	  appInfo.appSizeValue = localFile.length();
	    	  appInfo.lastModified = BoosterUtils.formatDate(localFile.lastModified());
	    	  appInfo.lastModifiedValue = localFile.lastModified();
	      }
	      // app type: 0 = this app, 1 = user app, 2 = system app
	      int j;
	      // Example: a system package gives j = 2 and a user package keeps j = 1; the check below
	      // overrides both with 0 when the name equals this app's own package name, ignoring case.
	      if ((ApplicationInfo.FLAG_SYSTEM & localPackageInfo.applicationInfo.flags) > 0) {
	    	  j = 2;
	      } else {
	    	  j = i;
	      }
	      boolean bool = paramString.equalsIgnoreCase(paramContext.getPackageName());
	      if (!bool) {
	    	  i = j;
	      } else {
	    	  i = 0;
	      }
	      appInfo.appType = i;
	    } catch (PackageManager.NameNotFoundException e) {
	      e.printStackTrace();
	      appInfo = null;
	    } catch (OutOfMemoryError oome) {
	      appInfo = null;
	    }
	    
	    return appInfo;
	  }

	  /**
	   * Collects non-system packages that have a receiver for BOOT_COMPLETED; the set keeps a
	   * package once even if it declares several such receivers.
	   */
	  public static HashSet<String> getAutoStartPackages(Context paramContext) {
		  HashSet<String> localHashSet = new HashSet<String>();
		  PackageManager localPackageManager = paramContext.getPackageManager();
		  Intent localIntent = new Intent("android.intent.action.BOOT_COMPLETED");
		  List<ResolveInfo> localList = localPackageManager.queryBroadcastReceivers(localIntent, 0);
		  Iterator<ResolveInfo> localIterator = localList.iterator();
		  while (true) {
			  if (localIterator.hasNext()) {
				  ResolveInfo localResolveInfo = localIterator.next();
				  String str = localResolveInfo.activityInfo.packageName;
				  try	{
					  PackageInfo localPackageInfo = localPackageManager.getPackageInfo(str, 0);
					  int j = localPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
					  if (j <= 0) {
						  localHashSet.add(str);
					  }
				  } catch (PackageManager.NameNotFoundException e) {}
			  } else {
				  return localHashSet;
			  }
		  }
	  }

	  /**
	   * Returns null for a null context and for any exception or OutOfMemoryError, so callers must
	   * handle null as well as a label.
	   */
	  public static String getAppLabel(Context paramContext, String paramString) {
		  String localObject = null;
	    if (paramContext == null) {
	    	localObject = null;
	    	return localObject;
	    }
	    PackageManager localPackageManager = paramContext.getPackageManager();
	    try {
	    	PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramString, 0);
	    	localObject = (String)localPackageManager.getApplicationLabel(localPackageInfo.applicationInfo);
	    } catch (OutOfMemoryError oome) {} catch (Exception ie) {}
	    
	    
	    return localObject;
	  }

	  public static HashSet<String> getLockedPackages(Context paramContext) {
	    HashSet<String> localHashSet = new HashSet<String>();
	    Cursor localCursor = null;
	    String str = "(APP_IS_LOCKED = 1) AND (APP_IS_UNINSTALL != 1)";
	    try {
	      // The sort order has no effect on the result, because rows go into a HashSet.
	      localCursor = paramContext.getContentResolver().query(AppsProvider.CONTENT_URI, null, str, null, "APP_NAME  COLLATE LOCALIZED ASC ");
	      if ((localCursor != null) && (localCursor.moveToFirst()))
	        do {
	        	localHashSet.add(localCursor.getString(localCursor.getColumnIndexOrThrow("PACKAGE_NAME")));
	        } while (localCursor.moveToNext());
	      // The finally block still closes the cursor after this return; if an exception occurs
	      // part way through, the packages read so far are returned.
	      return localHashSet;
	    } catch (Exception localException) {
	      localException.printStackTrace();
	    } finally {
	      if (localCursor != null)
	        localCursor.close();
	    }
	    return localHashSet;
	  }

	  /**
	   * Union of input methods, home launchers and installed popular apps; the HashSet drops
	   * duplicates across the three lists.
	   */
	  public static HashSet<String> getDefaultPackages(Context paramContext) {
		  HashSet<String> localHashSet = new HashSet<String>();
		  localHashSet.addAll(getInputMethodPackages(paramContext));
		  localHashSet.addAll(getLauncherPackages(paramContext));
		  localHashSet.addAll(getInstalledPopularApps(paramContext));
		  return localHashSet;
	  }

	  /**
	   * Union of mail, gallery, SMS and installed chat apps, with duplicates removed by the
	   * HashSet.
	   */
	  public static HashSet<String> getRecommendedPackages(Context paramContext) {
		  HashSet<String> localHashSet = new HashSet<String>();
		  localHashSet.addAll(getMailApps(paramContext));
		  localHashSet.addAll(getGalleryApps(paramContext));
		  localHashSet.addAll(getSmsApps(paramContext));
		  localHashSet.addAll(getInstalledChatApps(paramContext));
		  return localHashSet;
	  }

	  private static List<String> getMailApps(Context paramContext) {
		  ArrayList<String> localArrayList = new ArrayList<String>();
		  PackageManager localPackageManager = paramContext.getPackageManager();
		  // Matching ACTION_VIEW on a bare mailto: URI finds the activities that handle email
		  // links.
		  Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:"));
		  List<ResolveInfo> localObject = localPackageManager.queryIntentActivities(localIntent, 0);
		  Iterator<ResolveInfo> localIterator = localObject.iterator();
		  while (true) {
			  if (localIterator.hasNext()) {
				  ResolveInfo localResolveInfo = localIterator.next();
				  String str = localResolveInfo.activityInfo.packageName;
				  localArrayList.add(str);
			  } else {
				  return localArrayList;
			  } 
		  } 
	  }

	  private static List<String> getSmsApps(Context paramContext) {
		  ArrayList<String> localArrayList = new ArrayList<String>();
		  PackageManager localPackageManager = paramContext.getPackageManager();
		  Intent localIntent = new Intent("android.intent.action.MAIN");
		  localIntent.addCategory("android.intent.category.DEFAULT");
		  // Matches activities registered for the MMS/SMS conversation MIME type.
		  localIntent.setType("vnd.android-dir/mms-sms");
		  List<ResolveInfo> localObject = localPackageManager.queryIntentActivities(localIntent, 0);
		  Iterator<ResolveInfo> localIterator = localObject.iterator();
		  while (true) {
			  if (localIterator.hasNext()) {
				  ResolveInfo localResolveInfo = localIterator.next();
				  String str = localResolveInfo.activityInfo.packageName;
				  localArrayList.add(str);
			  } else {
				  return localArrayList;
			  } 
		  } 
	  }

	  private static List<String> getGalleryApps(Context paramContext) {
		  ArrayList<String> localArrayList = new ArrayList<String>();
		  PackageManager localPackageManager = paramContext.getPackageManager();
		  Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("content://media/internal/images/media"));
		  List<ResolveInfo> localObject = localPackageManager.queryIntentActivities(localIntent, 0);
		  // If no activity handles the internal media URI, it tries again by image directory MIME
		  // type; the second result is used even if it is empty too.
		  if (localObject.isEmpty()) {
			  Intent imageTypeIntent = new Intent("android.intent.action.VIEW");
			  imageTypeIntent.setType("vnd.android.cursor.dir/image");
			  localObject = localPackageManager.queryIntentActivities(imageTypeIntent, 0);
		  }
		  Iterator<ResolveInfo> localIterator = localObject.iterator();
		  while (true)
		  {
		    if (localIterator.hasNext())
		    {
		      ResolveInfo localResolveInfo = localIterator.next();
		      String str = localResolveInfo.activityInfo.packageName;
		      localArrayList.add(str);
		    } else {
		      return localArrayList;
		    }
		  }
	  }

	  private static List<String> getInputMethodPackages(Context paramContext) {
	    ArrayList<String> localArrayList = new ArrayList<String>();
	    // getInputMethodList covers every installed input method, enabled or not.
	    InputMethodManager localInputMethodManager = (InputMethodManager)paramContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    Iterator<InputMethodInfo> localIterator = localInputMethodManager.getInputMethodList().iterator();
	    while (true) {
	    	if (localIterator.hasNext()) {
	    		InputMethodInfo localInputMethodInfo = localIterator.next();
	    		String str = localInputMethodInfo.getPackageName();
	    		localArrayList.add(str);
	    	} else {
	    		return localArrayList;
	    	}
	    }
	  }

	  private static List<String> getLauncherPackages(Context paramContext) {
	    ArrayList<String> localArrayList = new ArrayList<String>();
	    PackageManager localPackageManager = paramContext.getPackageManager();
	    Intent localIntent = new Intent("android.intent.action.MAIN");
	    // Matches every activity that can act as the home screen, not only the current default.
	    localIntent.addCategory("android.intent.category.HOME");
	    List<ResolveInfo> localResolveInfoList = localPackageManager.queryIntentActivities(localIntent, 0);
	    Iterator<ResolveInfo> localIterator = localResolveInfoList.iterator();
	    while (true) {
	    	ResolveInfo localResolveInfo;
	    	String str;
	    	if (localIterator.hasNext()) {
	    		localResolveInfo = localIterator.next();
	    		str = localResolveInfo.activityInfo.packageName;
	    		localArrayList.add(str);
	    	} else {
	    		return localArrayList;
	    	}
	    }
	  }

	  private static List<String> getInstalledChatApps(Context paramContext) {
	    ArrayList<String> localArrayList = new ArrayList<String>();
	    // Result order follows CHAT_APPS, not the installed set.
	    Set<String> localSet = AppSetUtils.getInstalledPackages(paramContext);
	    String[] arrayOfString = CHAT_APPS;
	    int i = arrayOfString.length;
	    for (int j = 0; j < i; j++)
	    {
	      String str = arrayOfString[j];
	      if (localSet.contains(str))
	        localArrayList.add(str);
	    }
	    return localArrayList;
	  }

	  private static List<String> getInstalledPopularApps(Context paramContext) {
	    ArrayList<String> localArrayList = new ArrayList<String>();
	    Set<String> localSet = AppSetUtils.getInstalledPackages(paramContext);
	    String[] arrayOfString = POPULAR_APPS;
	    int i = arrayOfString.length;
	    for (int j = 0; j < i; j++)
	    {
	      String str = arrayOfString[j];
	      if (localSet.contains(str))
	        localArrayList.add(str);
	    }
	    return localArrayList;
	  }

	  /**
	   * Sets APP_IS_INTERCEPT_NOTIFICATION to 1 on each row whose PACKAGE_NAME matches an entry;
	   * names with no row update nothing.
	   */
	  public static void setNotificationIntercept(Context paramContext, JSONArray packageNames) {
	    ArrayList<ContentProviderOperation> localArrayList = new ArrayList<ContentProviderOperation>();
	    int len = packageNames.length();
	    for (int i = 0; i < len; i++) {
	    	// optString turns a non-string entry into its string form, which then matches no
	    	// package row unless such a name exists.
	    	String packageName = packageNames.optString(i);
	    	ContentProviderOperation localContentProviderOperation = ContentProviderOperation.newUpdate(AppsProvider.CONTENT_URI)
	    			.withValue("APP_IS_INTERCEPT_NOTIFICATION", Integer.valueOf(1))
	    			.withSelection("PACKAGE_NAME=?", new String[]{packageName}).withYieldAllowed(true)
	    			.build();
	    	localArrayList.add(localContentProviderOperation);
	    }
	    try {
	    	// Every failure of the batch is caught and dropped, so the caller gets no sign of
	    	// whether any row was updated.
	    	paramContext.getContentResolver().applyBatch(AppsProvider.AUTHORITY, localArrayList);
	    } catch (RemoteException localRemoteException) {
	    } catch (OperationApplicationException localOperationApplicationException) {
	    } catch (Exception localException) {
	    }
	  }

	  /**
	   * Returns true only when a row for the package exists with interception 0 and the app not
	   * marked uninstalled; no row, a null cursor or an exception all give false.
	   */
	  public static boolean isNotificationInterceptOff(Context paramContext, String paramString) {
	    boolean bool = false;
	    Cursor localCursor = null;
	    String str = "(APP_IS_INTERCEPT_NOTIFICATION = 0) AND (APP_IS_UNINSTALL != 1) AND (PACKAGE_NAME= ?)";
	    try {
	      localCursor = paramContext.getContentResolver().query(AppsProvider.CONTENT_URI, null, str, new String[]{paramString}, null);
	      if ((localCursor != null) && (localCursor.getCount() > 0))
	        bool = true;
	      return bool;
	    } catch (Exception localException) {
	      localException.printStackTrace();
	    } finally {
	      if (localCursor != null)
	        localCursor.close();
	    }
	    return false;
	}
}
