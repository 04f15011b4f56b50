/*
 * Lists files of at least 10 MB from the media store's external volume, biggest first, and lets
 * the user delete them one at a time or as a selection. onCreate binds the views, reads the
 * search-line height and starts a LoadLargeFilesTask built with this activity. The static helpers
 * take the activity as an argument and read or write its fields directly. largeFiles and totalSize
 * feed the header, and selectedSize feeds the delete button. The screen shows a changed size only
 * after updateHeader or updateDeleteButton runs.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.ConfirmDialog;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.DialogHelper;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeFilesActivity extends BaseActivity {
	ListView fileListView;
	List selectedFiles = new ArrayList();
	LargeFilesAdapter adapter;
	TextView deleteButton;
	View contentLayout;
	// initailize progress
	View progressLayout, headerLayout;
	// delete large files dialog
	ConfirmDialog fileDialog;
	/**
	 * Holds the dialog last opened by showDeleteDialog for a batch of files.
	 */
	ConfirmDialog deleteDialog;
	// select a part of the file size
	long selectedSize = 0;
	/**
	 * Header texts for the number, the unit and the file count, all filled by updateHeader.
	 */
	TextView sizeText, unitText, numText;
	View scanLayout, emptyLayout;
	ImageView searchIcon;
	private Toolbar toolbar;
	/**
	 * Set by startSearchAnimation. It repeats Integer.MAX_VALUE times, so it keeps running until
	 * it is stopped through this reference.
	 */
	ObjectAnimator searchAnimator;

	/**
	 * Every large file found. Its size() is the count in the header, and totalSize is the byte
	 * total shown beside it.
	 */
	List largeFiles = new ArrayList();
	long totalSize = 0;
	/**
	 * Distance in pixels the search line travels, read from a dimension in onCreate.
	 */
	int searchHeight;
	private int margin;

	/**
	 * Picks an icon from the text between the last dot and the end, compared ignoring case. For
	 * example, "Clip.MP4" gives ".MP4" and the video icon, and "a.tar.gz" gives ".gz" and the zip
	 * icon. A name with no dot makes lastIndexOf return -1, so substring throws, ext stays empty
	 * and the fallback icon is used.
	 */
	static void setFileIcon(ImageView view, String name) {
		String ext = "";
		try {
			ext = name.substring(name.lastIndexOf("."), name.length());
		} catch (IndexOutOfBoundsException e) {
			// name without extension
		}
		if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".m4a") || ext.equalsIgnoreCase(".aac")
				|| ext.equalsIgnoreCase(".wav") || ext.equalsIgnoreCase(".flac")) {
			view.setImageResource(R.drawable.icon_music);
		} else if (ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".png")
				|| ext.equalsIgnoreCase(".gif") || ext.equalsIgnoreCase(".tiff")) {
			view.setImageResource(R.drawable.icon_image);
		} else if (ext.equalsIgnoreCase(".m4v") || ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".wmv")
				|| ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".ogg") || ext.equalsIgnoreCase(".rmvb")) {
			view.setImageResource(R.drawable.icon_video);
		} else if (ext.equalsIgnoreCase(".apk")) {
			view.setImageResource(R.drawable.icon_app_file);
		} else if (ext.equalsIgnoreCase(".zip") || ext.equalsIgnoreCase(".rar") || ext.equalsIgnoreCase(".tar")
				|| ext.equalsIgnoreCase(".gz")) {
			view.setImageResource(R.drawable.icon_zip);
		} else if (ext.equalsIgnoreCase(".txt")) {
			view.setImageResource(R.drawable.icon_txt);
		} else if (ext.equalsIgnoreCase(".pdf")) {
			view.setImageResource(R.drawable.icon_pdf);
		} else if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".dot")) {
			view.setImageResource(R.drawable.icon_doc);
		} else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlt") || ext.equalsIgnoreCase(".xla")) {
			view.setImageResource(R.drawable.icon_xls);
		} else if (ext.equalsIgnoreCase(".xml") || ext.equalsIgnoreCase(".html") || ext.equalsIgnoreCase(".epub")
				|| ext.equalsIgnoreCase(".umd")) {
			view.setImageResource(R.drawable.icon_doc_default);
		} else if (ext.equalsIgnoreCase(".ppt") || ext.equalsIgnoreCase(".pot") || ext.equalsIgnoreCase(".ppa")
				|| ext.equalsIgnoreCase(".pps")) {
			view.setImageResource(R.drawable.icon_ppt);
		} else {
			view.setImageResource(R.drawable.icon_other_type);
		}
	}

	/**
	 * The message is the formatted size, a line break, the path label and the parent folder. For
	 * "/sdcard/Movies/a.mp4" the folder is "/sdcard/Movies". A path with no slash, or with only a
	 * leading one, shows "/". Cancel and Delete go to listeners built with the activity, and
	 * Delete's listener also gets the item.
	 */
	static void showFileDialog(LargeFilesActivity activity, Context context, FileItem item) {
		int slash = item.path.lastIndexOf('/');
		String dir = slash > 0 ? item.path.substring(0, slash) : "/";
		String message = BoosterUtils.formatFileSize(item.size) + "\n" + context.getString(R.string.path) + dir;
		FileDialogCancelListener cancelListener = new FileDialogCancelListener(activity);
		FileDeleteListener deleteListener = new FileDeleteListener(activity, item, context);
		activity.fileDialog = DialogHelper.showDialog(context, item.name, message, R.string.update_cancel,
				cancelListener, R.string.delete, deleteListener);
	}

	/**
	 * Asks the user to confirm removing the given list. Delete goes to a DeleteSelectedListener
	 * that holds that same list, and the dialog is kept in deleteDialog.
	 */
	static void showDeleteDialog(LargeFilesActivity activity, Context context, List files) {
		String message = context.getString(R.string.delete_select_files_msg);
		DeleteDialogCancelListener cancelListener = new DeleteDialogCancelListener(activity);
		DeleteSelectedListener deleteListener = new DeleteSelectedListener(activity, files);
		activity.deleteDialog = DialogHelper.showDialog(context,
				context.getString(R.string.delete_select_files_title), message, R.string.update_cancel,
				cancelListener, R.string.delete, deleteListener);
	}

	/**
	 * Moves searchIcon from 0 to searchHeight pixels in one second at even speed. REVERSE makes
	 * every other repeat run back up, which gives the up and down movement.
	 */
	static void startSearchAnimation(LargeFilesActivity activity) {
		// endless up and down movement of the search line
		activity.searchAnimator = ObjectAnimator.ofFloat(activity.searchIcon, "translationY",
				new float[]{0.0F, activity.searchHeight});
		activity.searchAnimator.setDuration(1000L);
		activity.searchAnimator.setRepeatMode(ValueAnimator.REVERSE);
		activity.searchAnimator.setRepeatCount(Integer.MAX_VALUE);
		activity.searchAnimator.setInterpolator(new LinearInterpolator());
		activity.searchAnimator.start();
	}

	static Cursor queryLargeFiles(LargeFilesActivity activity) {
		// files of at least 10 MB on the external storage, biggest first
		String selection = "(_size >= 10485760) AND (_data like ?)";
		// The LIKE argument is the storage root plus "%", so only paths under that root match. For
		// example, root "/storage/emulated/0" matches "/storage/emulated/0/Movies/a.mp4".
		String[] selectionArgs = {Environment.getExternalStorageDirectory().getPath() + "%"};
		return activity.getContentResolver()
				.query(MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, "_size DESC");
	}

	/**
	 * Zeroes totalSize and returns the new value, 0, so a caller can use it inline.
	 */
	static long resetTotalSize(LargeFilesActivity activity) {
		activity.totalSize = 0L;
		return 0L;
	}

	/**
	 * Zeroes selectedSize and returns 0, the same way as resetTotalSize.
	 */
	static long resetSelectedSize(LargeFilesActivity activity) {
		activity.selectedSize = 0L;
		return 0L;
	}

	/**
	 * splitSize gives the number at index 0 and the unit at index 1, and the unit is padded with
	 * two spaces. The count shown comes from largeFiles, not selectedFiles.
	 */
	static void updateHeader(LargeFilesActivity activity) {
		String[] sizeParts = BoosterUtils.splitFileSize(activity.totalSize);
		activity.sizeText.setText(sizeParts[0]);
		activity.unitText.setText(sizeParts[1] + "  ");
		activity.numText.setText(activity.getString(R.string.large_files_num,
				String.valueOf(activity.largeFiles.size())));
	}

	/**
	 * While deleteButton is null nothing is changed.
	 */
	static void updateDeleteButton(LargeFilesActivity activity) {
		if (activity.deleteButton != null) {
			// A button with a size above 0 shows that size and gets a fresh click listener. At 0
			// it shows plain delete text and the disabled colour, and its listener is cleared so
			// taps do nothing.
			if (activity.selectedSize > 0L) {
				activity.deleteButton.setText(activity.getString(R.string.delete_file_size,
						BoosterUtils.formatFileSize(activity.selectedSize)));
				activity.deleteButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
				activity.deleteButton.setOnClickListener(new DeleteButtonClickListener(activity));
			} else {
				activity.deleteButton.setText(activity.getString(R.string.delete));
				activity.deleteButton.setBackgroundColor(
						activity.getResources().getColor(R.color.guide_start_btn_color_disabled));
				activity.deleteButton.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_files);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		setTitle(getString(R.string.large_files));

		contentLayout = findViewById(R.id.content_layout);

		fileListView = (ListView) findViewById(R.id.file_manager_lv);
		deleteButton = (TextView) findViewById(R.id.select_file_num);

		progressLayout = findViewById(R.id.init_apk_progress_layout);
		// The progress layout starts hidden.
		progressLayout.setVisibility(View.GONE);

		headerLayout = findViewById(R.id.header_layout);
		sizeText = (TextView) findViewById(R.id.large_files_size);
		unitText = (TextView) findViewById(R.id.large_files_unit);
		numText = (TextView) findViewById(R.id.large_files_num);

		scanLayout = findViewById(R.id.scan_layout);
		searchIcon = (ImageView) findViewById(R.id.ic_search_line);
		emptyLayout = findViewById(R.id.empty_layout);

		// This must be read before startSearchAnimation runs; with 0 the line would animate from 0
		// to 0 and not move.
		searchHeight = getResources().getDimensionPixelSize(R.dimen.large_file_search_height);
		margin = getResources().getDimensionPixelSize(R.dimen.margin_44);
		// The task gets this activity and an empty argument array.
		new LoadLargeFilesTask(this).execute(new Void[0]);
		
		Intent i = getIntent();
		if (i != null) {
			String targetType = i.getStringExtra("target");
			// Only a non-null target equal to "large_files", ignoring case, counts. Without a
			// from_notification extra nothing is cleared or logged.
			if (targetType != null && targetType.equalsIgnoreCase("large_files")) {
				String action = i.getStringExtra("from_notification");
				if (action != null) {
					// 移除notification
					NotificationHelper.setNotificationState(this, 114, false);
					// 上报notification点击次数
					EventLogger.logNotificationClick(this, "large_files_notice", action);
					EventTracker.trackEvent(this, "notification", "click_notice");
				}
			}
		}
	}
	
	/**
	 * Returns the part after the last "/", e.g. "/sdcard/a.mp4" gives "a.mp4"; a name without "/", such
	 * as "a.mp4", is returned whole. null gives null.
	 */
	public static String getFileName(String path){
		String fileName;
		if (path == null) {
			fileName = null;
		} else {
			int index = 0;
			// When there is no "/", index stays 0 and the whole string is returned. A trailing "/"
			// gives an empty name, for example "/sdcard/" gives "".
			if (path.contains("/")) { // The path name separator is "/"
				index = path.lastIndexOf("/") + 1;
			}
			fileName = index >= 0 ? path.substring(index) : "";
		}
		return fileName;
	}

	/**
	 * Returns 0 or -1. A regular file is deleted directly. A readable directory is emptied first,
	 * and only the final delete of the top path sets the result; deletes inside it are not
	 * checked. For example, "/sdcard/d" holding "a.mp4" and "sub/b.mp4" recurses into sub, deletes
	 * b and then sub, deletes a, and finally deletes d.
	 */
	public static int deleteFile(Context context,String path) {
		// 0 : success ; -1 : fail;
		int res = 0;
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			boolean result = file.delete();
			if (!result)
				res = -1;
		} else if (file.exists() && file.isDirectory() && file.canRead()) {
			String[] list;
			list = file.list();
			// list is null when listing fails and empty for an empty folder. Null and non-empty
			// lists take this branch, and only an empty list goes straight to the delete below.
			if (list == null || list.length != 0) {
				if (list != null && list.length > 0) {
					for (int i = 0; i < list.length; i++) {
						File f = new File(file.getAbsolutePath() + "/" + list[i]);
						if (f.isDirectory()) {
							deleteFile(context, f.getAbsolutePath());
						} else if (f.isFile())
							 f.delete();
					}
				}
				// The folder is deleted only if it still exists after its children are removed.
				if (file.exists()) {
					boolean result = file.delete();
					if (!result)
						res = -1;
				}

			} else {
				boolean result = file.delete();
				if (!result)
					res = -1;
			}
		} else{
			// A path that does not exist, a directory that cannot be read, or something that is
			// neither a file nor a directory gives -1.
			res = -1;
		}
		return res;
	}


}
