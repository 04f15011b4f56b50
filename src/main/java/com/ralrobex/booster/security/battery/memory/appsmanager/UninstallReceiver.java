/*
 * Keeps the AppsProvider table in step with package add and remove broadcasts, then posts an
 * EventBus event. On add, the installed info is read: a single existing row is updated in place,
 * several rows are replaced by one fresh row that keeps the first row's IS_CLEAN_WHITE, and no row
 * leads to an insert. On remove, rows are only flagged as uninstalled. Any exception is swallowed.
 */
package com.ralrobex.booster.security.battery.memory.appsmanager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.ralrobex.booster.security.battery.memory.event.AppAddedEvent;
import com.ralrobex.booster.security.battery.memory.event.AppRemovedEvent;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;

import de.greenrobot.event.EventBus;

public class UninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null
				&& (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent
						.getAction()) || Intent.ACTION_PACKAGE_REMOVED
						.equalsIgnoreCase(intent.getAction()))
				&& intent.getData() != null) {
			// The data URI has the form "package:<name>". The substring strips that prefix.
			String dataString = intent.getData().toString();
			if (dataString.startsWith("package:")) {
				String pack = dataString.substring("package:".length());
				// Skips any package whose name is a suffix of this fixed string, including that
				// exact string.
				if (!"com.fw.appshare".endsWith(pack)) {
					try {
						if (Intent.ACTION_PACKAGE_ADDED
								.equalsIgnoreCase(intent.getAction())) {

							AppBean appBean = AppManagerUtils
									.getInstalledAppInfo(context, pack);
							// When no installed info is returned, nothing is written and no event
							// is posted.
							if (appBean != null) {
								// 根据包名称查询数据库
								Cursor cursor = context
										.getContentResolver()
										.query(AppsProvider.CONTENT_URI,
												null,
												"PACKAGE_NAME=?",
												new String[] { pack }, null);
								// Exactly one row means a reinstall or update. Only version, size,
								// time and path change, APP_IS_UNINSTALL is reset to 0, and
								// APP_UPDATE_TYPE 1 marks it as an update.
								if (cursor != null && cursor.getCount() == 1) {
									// 更新数据库
									ContentValues values = new ContentValues();
									values.put("APP_VERSION",
											appBean.versionName);
									values.put("APP_SIZE",
											appBean.appSize);
									values.put(
											"APP_LAST_MODI_VALUE",
											appBean.lastModifiedValue);
									values.put("APP_LAST_MODI",
											appBean.lastModified);
									values.put(
											"APP_SIZE_VALUE",
											appBean.appSizeValue);
									values.put("APP_APK_PATH",
											appBean.apkPath);
									values.put(
											"APP_IS_UNINSTALL", 0);
									values.put(
											"APP_UPDATE_TYPE", 1);
									context.getContentResolver()
											.update(AppsProvider.CONTENT_URI,
													values,	"PACKAGE_NAME=?", new String[] { pack });
								} else if (cursor != null
										&& cursor.getCount() > 1) {
									cursor.moveToFirst();
									// 删除之前查询该应用是否在清理白名单中，删除之后再记录下来
									int columnIndex = cursor.getColumnIndex("IS_CLEAN_WHITE");
									int data = cursor.getInt(columnIndex);
									//删除后插入
									context.getContentResolver()
											.delete(AppsProvider.CONTENT_URI,
													"PACKAGE_NAME=?",
													new String[] { pack });
									ContentValues values = new ContentValues();
									values.put("APP_NAME",
											appBean.appName);
									values.put("PACKAGE_NAME",
											appBean.packageName);
									values.put("APP_VERSION",
											appBean.versionName);
									values.put("APP_SIZE",
											appBean.appSize);
									values.put(
											"APP_LAST_MODI_VALUE",
											appBean.lastModifiedValue);
									values.put("APP_LAST_MODI",
											appBean.lastModified);
									values.put(
											"APP_SIZE_VALUE",
											appBean.appSizeValue);
									values.put("APP_APK_PATH",
											appBean.apkPath);
									values.put(
											"APP_TYPE",
											appBean.appType);
									values.put(
											"APP_IS_UNINSTALL", 0);
									values.put("IS_CLEAN_WHITE",data);
									values.put(
											"APP_UPDATE_TYPE", 1);
									context.getContentResolver()
											.insert(AppsProvider.CONTENT_URI, values);

								} else {
									// 插入数据库
									ContentValues values = new ContentValues();
									// No row, or a null cursor, means a first install. The row is
									// not whitelisted and APP_UPDATE_TYPE is 0.
									values.put("APP_NAME",
											appBean.appName);
									values.put("PACKAGE_NAME",
											appBean.packageName);
									values.put("APP_VERSION",
											appBean.versionName);
									values.put("APP_SIZE",
											appBean.appSize);
									values.put(
											"APP_LAST_MODI_VALUE",
											appBean.lastModifiedValue);
									values.put("APP_LAST_MODI",
											appBean.lastModified);
									values.put(
											"APP_SIZE_VALUE",
											appBean.appSizeValue);
									values.put("APP_APK_PATH",
											appBean.apkPath);
									values.put(
											"APP_TYPE",
											appBean.appType);
									values.put(
											"APP_IS_UNINSTALL", 0);
									values.put("IS_CLEAN_WHITE",0);
									values.put("APP_UPDATE_TYPE", 0);
									context.getContentResolver()
											.insert(AppsProvider.CONTENT_URI, values);
								}

								// Closed after every branch, since all of them use the cursor
								// first.
								if (cursor != null) {
									cursor.close();
								}
								// 发送安装事件
								AppAddedEvent event = new AppAddedEvent();
								EventBus.getDefault().post(event);

							}

						} else if (Intent.ACTION_PACKAGE_REMOVED
								.equalsIgnoreCase(intent.getAction())) {
							// 更新卸载标记
							ContentValues values = new ContentValues();
							// The row is kept rather than deleted. A later add then finds a single
							// row, updates it and sets APP_IS_UNINSTALL back to 0.
							values.put("APP_IS_UNINSTALL", 1);
							context.getContentResolver()
									.update(AppsProvider.CONTENT_URI, values,
											"PACKAGE_NAME=?", new String[] { pack });

							// 发送卸载事件
							AppRemovedEvent event = new AppRemovedEvent();
							EventBus.getDefault().post(event);

						}

					} catch (Exception e) {
					}
				}
			}
		}
	}

}
