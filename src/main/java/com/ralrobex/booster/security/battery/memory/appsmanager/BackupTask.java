/*
 * Copies an installed app's APK into the backup directory as name_suffix.apk and records it in
 * BackupAppsProvider, or reuses an existing copy there. Progress and outcome go one of two ways:
 * with a BackupListener, every signal goes to its callbacks from onPreExecute and backupApk;
 * without one, the task shows a ProgressDialog, then a toast, dismisses the dialog and posts
 * BackupFinishedEvent in onPostExecute. doInBackground returns backupApk's int result code, which
 * onPostExecute reads back as an Integer.
 */
package com.ralrobex.booster.security.battery.memory.appsmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.bean.AppBean;
import com.ralrobex.booster.security.battery.memory.event.BackupFinishedEvent;
import com.ralrobex.booster.security.battery.memory.util.BackgroundTask;
import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

public final class BackupTask extends BackgroundTask {
	/**
	 * Result codes passed to BackupListener.onResult and returned from doInBackground;
	 * onPostExecute treats COMPLETED the same as SUCCESS.
	 */
	public static int RESULT_FAILED = 0;
	public static int RESULT_COMPLETED = 1;
	public static int RESULT_SUCCESS = 2;
	public ProgressDialog progressDialog;
	private String backupFileName;
	private String sourcePath;
	private String appName;
	private String fileSuffix;
	private BackupTask.BackupListener listener;
	private Activity activity;

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) {
			this.listener.onStart();
		} else {
			this.progressDialog = new ProgressDialog(this.activity);
			this.progressDialog.setCancelable(false);
			CharSequence str = this.appName + " " + this.activity.getString(R.string.backuping_app);

			if (!TextUtils.isEmpty(str)) {
				SpannableString spannableString = new SpannableString(str);
				// Colors the whole dialog message black.
				spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						spannableString.length(), 0);
				str = spannableString;
			}
			this.progressDialog.setMessage(str);
			// The dialog is not shown while the activity is finishing.
			if ((this.activity != null) && (!this.activity.isFinishing())) {
				this.progressDialog.show();
			}
		}
	}

	@Override
	protected final Object doInBackground() {
		return backupApk(this.sourcePath, this.appName);
	}

	@Override
	protected final void onPostExecute(Object paramObject) {
		Integer localInteger = (Integer) paramObject;
		super.onPostExecute(localInteger);
		// With a listener set, all feedback has already gone through onResult, so no toast, dialog
		// handling or event happens here.
		if (this.listener == null) {
			int result = localInteger.intValue();
			if (result == RESULT_FAILED) {
				Toast.makeText(this.activity, this.activity.getString(R.string.backup_failed),
						Toast.LENGTH_LONG).show();
			} else if ((result == RESULT_SUCCESS) || (result == RESULT_COMPLETED)) {
				if (!TextUtils.isEmpty(this.backupFileName)) {
					String str = AppManagerUtils.getBackupMessage(this.activity,
							this.backupFileName);
					Toast.makeText(this.activity, str, Toast.LENGTH_LONG).show();
				}
			}
			if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
			// Posted whether the backup failed or succeeded.
			EventBus.getDefault().post(new BackupFinishedEvent());
		}
	}

	@Override
	protected final void onCancelled() {
	}

	public BackupTask(Activity paramActivity, String sourcePath,
			String appName, String fileSuffix,
			BackupTask.BackupListener paramBackupListener) {
		this.sourcePath = sourcePath;
		this.appName = appName;
		this.activity = paramActivity;
		this.fileSuffix = fileSuffix;
		this.listener = paramBackupListener;
	}

	private int backupApk(String apkFilePath, String name) {
		int result;
		if ((apkFilePath == null) || (name == null)) {
			if (this.listener != null) {
				this.listener.onResult(RESULT_FAILED, null);
			}
			result = RESULT_FAILED;
		} else {
			// Removes spaces and slashes, so "My App/Pro" becomes "MyAppPro", and the target
			// becomes MyAppPro_<suffix>.apk.
			String fileBaseName = name.replaceAll(" ", "").replace("/", "");
			File backupDir = new File(AppManagerUtils.getBackupDirectory());
			if (!backupDir.exists()) {
				backupDir.mkdirs();
			}
			File destFile = null;
			try {
				File srcFile = new File(apkFilePath);
				long srcFileSize = srcFile.length();
				StringBuilder destFileBuilder = new StringBuilder("/");
				destFileBuilder.append(fileBaseName).append("_").append(this.fileSuffix)
						.append(".apk");
				// File(parent, child) resolves the child against the directory, so the leading
				// slash still gives a path inside backupDir.
				destFile = new File(backupDir, destFileBuilder.toString());
				if (destFile.exists()) {
					AppBean apkInfo = AppManagerUtils.parseApkArchive(this.activity,
							destFile.getAbsolutePath());
					if (apkInfo != null) {
						Cursor localCursor = null;
						try {
							localCursor = this.activity.getContentResolver().query(
									BackupAppsProvider.CONTENT_URI,
									null,
									"APP_APK_PATH = ? ",
									new String[] { apkInfo.apkPath },
									null);
							// Adds a database row only when none has this path; a null cursor adds
							// nothing.
							if ((localCursor != null)
									&& (localCursor.getCount() == 0)) {
								AppManagerUtils.insertAppRecord(
										destFile.getAbsolutePath(), this.activity);
							}
						} catch (Exception ignored) {
						} finally {
							if (localCursor != null) {
								localCursor.close();
								localCursor = null;
							}
						}
						// backup already exists: report progress in ten steps without copying, each step
						// with its own byte count as a copied chunk is reported
						long step = (srcFileSize + 100L) / 10L;
						long reported = 0L;
						for (int k = 0; k <= 9; k++) {
							long previous = reported;
							reported += step;
							if (reported > srcFileSize) {
								reported = srcFileSize;
							}
							Thread.sleep(20L);
							if (this.listener != null) {
								this.listener.onProgress(reported - previous);
							}
						}

						this.backupFileName = destFile.getName();
						if (this.listener != null) {
							this.listener.onResult(RESULT_SUCCESS, destFile);
						}
						result = RESULT_SUCCESS;
					} else {
						// An existing file that is not a readable APK is overwritten by a fresh
						// copy.
						result = copyApk(srcFile, destFile);
					}
				} else {
					result = copyApk(srcFile, destFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.listener != null) {
					this.listener.onResult(RESULT_FAILED, destFile);
				}
				result = RESULT_FAILED;
			}
		}
		return result;

	}

	/**
	 * Streams the file in 2048-byte chunks and reports each chunk's byte count, so the progress
	 * values add up to the bytes copied. An IOException propagates to backupApk, which reports
	 * RESULT_FAILED.
	 */
	private int copyApk(File srcFile, File destFile) throws IOException {
		InputStream localInputStream = new FileInputStream(srcFile);
		OutputStream localOutputStream = null;
		try {
			localOutputStream = new FileOutputStream(destFile);
			byte[] buffer = new byte[2048];
			while (true) {
				int count = localInputStream.read(buffer);
				if (count <= 0) {
					break;
				}
				localOutputStream.write(buffer, 0, count);
				if (this.listener != null) {
					this.listener.onProgress(count);
				}
			}
		} finally {
			// The input stream is closed even if opening the output file failed.
			localInputStream.close();
			if (localOutputStream != null) {
				localOutputStream.close();
			}
		}
		// Unlike the existing-file path, it records the copy without first checking for a row with
		// the same path.
		AppManagerUtils.insertAppRecord(destFile.getAbsolutePath(), this.activity);
		this.backupFileName = destFile.getName();
		if (this.listener != null) {
			this.listener.onResult(RESULT_SUCCESS, destFile);
		}
		return RESULT_SUCCESS;
	}

	/**
	 * onStart comes from onPreExecute; onProgress gets byte increments, not running totals;
	 * onResult gets a result code and the target file, which can be null on failure.
	 */
	public static abstract interface BackupListener {
		public abstract void onStart();

		public abstract void onResult(int result, File destFile);

		public abstract void onProgress(long bytes);
	}
}
