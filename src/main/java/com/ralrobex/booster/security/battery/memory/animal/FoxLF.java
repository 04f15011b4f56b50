/*
 * Scans the media index for large files under external storage, lists them with checkboxes, and
 * deletes the ones the user confirms. ScanTask rebuilds the shared files list and totalSize in the
 * background, then after a random extra pause stops the scan animation and binds FileListAdapter,
 * which reads that same list. Taps on a row or its checkbox toggle membership in selectedFiles and
 * keep selectedSize in step, and the delete button gets a click listener only while that size is
 * positive. Every delete passes through showBatchDeleteDialog, whose confirm starts a DeleteTask
 * that removes files on disk, drops the deleted items from the list and clears the selection.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.notification.NotificationHelper;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.ConfirmDialog;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.DialogHelper;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;
import com.fw.basemodules.event.AchievementEvent;
import com.fw.basemodules.utils.OmAsyncTask;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FoxLF extends BaseActivity {
    /**
     * Runs deleteFiles in the background, then brings the activity's list, totals and selection in
     * line with what was actually removed.
     */
    final class DeleteTask extends OmAsyncTask {

        private List<FileItem> files;
        // Files that could not be deleted; they stay listed and are not counted as freed.
        private List<FileItem> failedFiles = new ArrayList();

        /**
         * Returns the summed listed sizes of the files counted as removed. A file counts as failed
         * only when deleteFile reports an error and the path still exists, so a path already gone
         * from disk counts as freed at its listed size. An exception part way through ends the
         * loop, and the size gathered so far is still returned.
         */
        private Long deleteFiles() {

            long size = 0;

            try {
                for (final FileItem file : files) {
                    if (deleteFile(FoxLF.this, file.path) != 0 && new File(file.path).exists()) {
                        failedFiles.add(file);
                        continue;
                    }
                    BoosterUtils.scanMediaFile(file.path, FoxLF.this);
                    size += file.size;

                    Context context = FoxLF.this;
                    String path = file.path;
                    // The extension goes out with the stats event: "/sdcard/a.tar.gz" gives "gz",
                    // while a path with no dot, or with a dot as its last character, sends the
                    // literal text "null".
                    String ext = "null";
                    if (path != null && path.length() > 0) {
                        int dotIndex = path.lastIndexOf('.');

                        if (dotIndex >= 0 && dotIndex < path.length() - 1) {
                            ext = path.substring(dotIndex + 1);
                        }
                    }
                    if (context != null) {
                        // Tracking errors are swallowed so they never stop the delete loop.
                        try {
                            StatsTracker.getInstance(context).track("largefiles", "large_files_delete", ext);
                        } catch (Exception e) {

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Long.valueOf(size);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return deleteFiles();
        }

        @Override
        protected final void onPostExecute(Object object) {
            // The Long from deleteFiles is the freed byte count, taken off the listed total.
            final long targetSize = (Long) object;

            totalSize -= targetSize;
            // Failures must be dropped first so they stay listed; then only deleted items are
            // removed. FileItem does not override equals, so removeAll matches the very same
            // objects held in the activity's list.
            this.files.removeAll(failedFiles);
            FoxLF.this.files.removeAll(this.files);

            adapter.notifyDataSetChanged();
            progressLayout.setVisibility(View.GONE);

            // The toast reports the freed size, which leaves out any failed files.
            Toast.makeText(FoxLF.this, getString(R.string.deleted_toast, BoosterUtils.formatFileSize(targetSize)), Toast.LENGTH_SHORT).show();

            // The selection is reset after a batch delete and also after a single-item delete.
            selectedFiles.clear();
            selectedSize = 0;

            updateSizeTexts();
            updateDeleteButton();
        }

        @Override
        protected final void onPreExecute() {
            // The progress overlay covers the list while files are deleted and is hidden again in
            // onPostExecute.
            progressLayout.setVisibility(View.VISIBLE);
        }

        public DeleteTask(List<FileItem> filesToDelete) {
            super();
            // A copy, so taps on the list while the delete runs do not change the files it walks.
            files = new ArrayList(filesToDelete);
        }
    }

    /**
     * One listed file: display name, byte size as read from the media index, and absolute path.
     * Selection and removal compare these objects by reference.
     */
    final class FileItem {
        String name;
        long size;
        String path;

        public FileItem(String name, long size, String path) {
            this.name = name;
            this.size = size;
            this.path = path;
        }
    }

    /**
     * Reads the activity's files list instead of ArrayAdapter's own storage, which is never
     * filled, so getCount and getView are both overridden.
     */
    public final class FileListAdapter extends ArrayAdapter {


        public FileListAdapter(Context context) {
            super(context, R.layout.large_files_list_item);
        }

        @Override
        public final int getCount() {
            // getCount also switches between the empty layout and the list: since the list asks
            // for the count on each refresh, a delete that empties files shows the empty layout
            // with no other code.
            final int count = files.size();
            if (count == 0) {
                headerLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            return count;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup list) {

            final FileItem item = files.get(position);

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(FoxLF.this).inflate(R.layout.large_files_list_item, list, false);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.sizeView = (TextView) view.findViewById(R.id.size);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                holder.iconView = (ImageView) view.findViewById(R.id.file_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (item != null) {
                holder.nameView.setText(item.name);
                // Row views are reused while scrolling; the icon's tag records which path it
                // shows, so the icon is set again only when the row now holds a different file.
                if (holder.iconView.getTag() == null || !holder.iconView.getTag().equals(item.path)) {
                    setFileIcon(holder.iconView, item.path);
                    holder.iconView.setTag(item.path);
                }
                holder.sizeView.setText(BoosterUtils.formatFileSize(item.size));

                holder.checkBox.setVisibility(View.VISIBLE);
                // The checked state is taken from selectedFiles on every bind, not left over from
                // a recycled checkbox.
                holder.checkBox.setChecked(selectedFiles.contains(item));

                // Listeners are set on every bind so they capture the item this row shows now;
                // otherwise a recycled row would toggle its former file.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        if (selectedFiles.contains(item)) {
                            selectedFiles.remove(item);
                            // Adding or removing the size together with the item keeps
                            // selectedSize equal to the sum of the selected sizes.
                            selectedSize -= item.size;
                        } else {
                            selectedFiles.add(item);
                            selectedSize += item.size;
                        }
                        updateDeleteButton();
                        // Redrawing makes every visible checkbox match selectedFiles again.
                        notifyDataSetChanged();
                    }
                });
                // 点击item 也可以选中和取消选中
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (selectedFiles.contains(item)) {
                            selectedFiles.remove(item);
                            selectedSize -= item.size;
                        } else {
                            selectedFiles.add(item);
                            selectedSize += item.size;
                        }
                        updateDeleteButton();
                        notifyDataSetChanged();
                    }
                });

                // A long press opens the single delete dialog; returning true consumes it so the
                // row's click toggle does not fire as well.
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public final boolean onLongClick(View view) {
                        showSingleDeleteDialog(FoxLF.this, item);
                        return true;
                    }
                });
            }
            return view;
        }
    }

    final class ScanTask extends OmAsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            return scanFiles();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Random random = new Random();
            // nextInt(1000) yields 0 to 999, so the pause is 1000 to 1999 ms after the scan itself
            // ends.
            int delay = random.nextInt(1000) + 1000; //scan time from 1000~2000
            // The Handler is bound to the looper of the thread running onPostExecute, and the
            // runnable touches the views there once the pause is over.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    animator.cancel();
                    // The adapter is built on the first scan and reused later, since it always
                    // reads the current files list.
                    if(adapter==null) {
                        adapter = new FileListAdapter(FoxLF.this);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    // list empty view
                    listView.setEmptyView(emptyLayout);
                    // Items from an earlier scan are no longer in files, so the selection and its
                    // size are reset with it.
                    selectedFiles.clear();
                    selectedSize = 0;
                    updateSizeTexts();
                    updateDeleteButton();
                    scanLayout.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }, delay);
        }

        @Override
        protected final void onPreExecute() {
            // The button loses its click listener during the scan, so nothing can be deleted until
            // updateDeleteButton runs again.
            headerLayout.setVisibility(View.GONE);
            selectButton.setText(getResources().getString(R.string.scanning));
            selectButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
            selectButton.setOnClickListener(null);
            contentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            scanLayout.setVisibility(View.VISIBLE);
            startScanAnimation();
        }

        /**
         * Rebuilds files and totalSize from the cursor, keeping only rows whose path exists on
         * disk, in the largest-first order of the query.
         */
        private Void scanFiles() {
            Cursor globalCursor = queryLargeFiles();
            totalSize = 0;
            files.clear();
            if (globalCursor != null) {
                try {
                    if (!globalCursor.moveToFirst()) {
                        // An empty result leaves files empty; the finally block still closes the
                        // cursor.
                        return null;
                    }
                    // Any exception inside the loop ends it silently, and the items added so far
                    // stay listed.
                    do {
                        String path = globalCursor.getString(globalCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        long size = globalCursor.getLong(globalCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                        if (new File(path).exists()) {
                            // The name comes from the text after the last slash, then the
                            // DISPLAY_NAME column, then TITLE, each tried only when the one before
                            // is empty.
                            String name = getFileName(path);

                            if (TextUtils.isEmpty(name)) {
                                name = globalCursor.getString(globalCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                if (TextUtils.isEmpty(name)) {
                                    name = globalCursor.getString(globalCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                                }
                            }

                            files.add(new FileItem(name, size, path));
                            totalSize += size;
                        }

                    } while (globalCursor.moveToNext());
                } catch (Exception e) {
                } finally {
                    if (globalCursor != null) {
                        globalCursor.close();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Holds a row's child views so findViewById runs only when a row is first inflated.
     */
    static final class ViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        CheckBox checkBox;
    }

    ObjectAnimator animator;

    ConfirmDialog batchDeleteDialog;
    ListView listView;
    FileListAdapter adapter;
    View headerLayout;
    View scanLayout;
    View emptyLayout;
    TextView selectButton;
    TextView sizeText;
    TextView unitText;
    TextView countText;

    /**
     * The checked subset and its byte sum; both are reset together after each scan and each
     * delete.
     */
    List<FileItem> selectedFiles;
    long selectedSize;
    /**
     * The listed items and their byte sum; ScanTask rebuilds both and DeleteTask subtracts what it
     * removed.
     */
    List<FileItem> files;
    long totalSize;
    View contentLayout;
    private Toolbar toolbar;

    private View progressLayout;

    private ImageView searchIcon;
    ConfirmDialog singleDeleteDialog;
    private int scanHeight;
    private int listMargin;


    public FoxLF() {
        super();
        selectedFiles = new ArrayList();
        selectedSize = 0;
        files = new ArrayList();
        totalSize = 0;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_large_files);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.large_files));

        contentLayout = findViewById(R.id.content_layout);

        listView = (ListView) findViewById(R.id.file_manager_lv);
        selectButton = (TextView) findViewById(R.id.select_file_num);

        progressLayout = findViewById(R.id.init_apk_progress_layout);
        progressLayout.setVisibility(View.GONE);

        headerLayout = findViewById(R.id.header_layout);
        sizeText = (TextView) findViewById(R.id.large_files_size);
        unitText = (TextView) findViewById(R.id.large_files_unit);
        countText = (TextView) findViewById(R.id.large_files_num);

        scanLayout = findViewById(R.id.scan_layout);
        searchIcon = (ImageView) findViewById(R.id.ic_search_line);

        emptyLayout = findViewById(R.id.empty_layout);

        scanHeight = getResources().getDimensionPixelSize(R.dimen.large_file_search_height);
        listMargin = getResources().getDimensionPixelSize(R.dimen.margin_44);

        // The scan starts only after every view is found, since its onPreExecute hides and shows
        // them.
        new ScanTask().execute(new Void[0]);

        Intent intent = getIntent();
        // Only an intent whose target extra equals "large_files", ignoring case, and which carries
        // a from_notification extra, updates the notification state and logs the click.
        if (null != intent && null != intent.getStringExtra("target")) {
            {
                if (intent.getStringExtra("target") != null
                        && intent.getStringExtra("target").equalsIgnoreCase("large_files")) {

                    String from_notification = intent.getStringExtra("from_notification");
                    if (null != from_notification) {
                        NotificationHelper.setNotificationState(this, 114, false);
                        EventLogger.logNotificationClick(this, "large_files_notice", from_notification);
                        EventBus.getDefault().post(new AchievementEvent("fb_mobile_search"));
                        EventTracker.trackEvent(this, "notification", "click_notice");
                    }
                }
            }
        }
    }

    // files of at least 10 MB on external storage, largest first
    private Cursor queryLargeFiles() {
        // LIKE with the external storage root followed by % matches any path under that root; the
        // null projection returns every column, which scanFiles then reads by name.
        final String target = "(" + MediaStore.Files.FileColumns.SIZE + " >= 10485760)"
                + " AND (" + MediaStore.Files.FileColumns.DATA + " like '"
                + Environment.getExternalStorageDirectory().getPath() + "%')";

        return this.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, target, null,
                MediaStore.Files.FileColumns.SIZE + " DESC");
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4"; a path
     * ending in a slash gives an empty name, which scanFiles then replaces from the cursor.
     */
    public static String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = 0;
        if (filePath.contains("/")) {
            index = filePath.lastIndexOf("/");
        }
        return index >= 0 ? filePath.substring(index + 1) : "";
    }

    /**
     * The extension keeps its dot and is compared ignoring case, so "/sdcard/A.MP4" gets the video
     * icon. A path with no dot makes substring throw, leaving ext empty and giving the default
     * icon; "/dir.d/file" yields ".d/file", which also falls to the default.
     */
    static void setFileIcon(ImageView imageView, String path) {
        String ext = "";
        try {
            ext = path.substring(path.lastIndexOf("."), path.length());
        } catch (IndexOutOfBoundsException ex) {
            // ignore
        }
        if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".m4a") || ext.equalsIgnoreCase(".aac")
                || ext.equalsIgnoreCase(".wav") || ext.equalsIgnoreCase(".flac")) {
            imageView.setImageResource(R.drawable.icon_music);
        } else if (ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".png")
                || ext.equalsIgnoreCase(".gif") || ext.equalsIgnoreCase(".tiff")) {
            imageView.setImageResource(R.drawable.icon_image);
        } else if (ext.equalsIgnoreCase(".m4v") || ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".wmv")
                || ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".ogg") || ext.equalsIgnoreCase(".rmvb")) {
            imageView.setImageResource(R.drawable.icon_video);
        } else if (ext.equalsIgnoreCase(".apk")) {
            imageView.setImageResource(R.drawable.icon_app_file);
        } else if (ext.equalsIgnoreCase(".zip") || ext.equalsIgnoreCase(".rar") || ext.equalsIgnoreCase(".tar")
                || ext.equalsIgnoreCase(".gz")) {
            imageView.setImageResource(R.drawable.icon_zip);
        } else if (ext.equalsIgnoreCase(".txt")) {
            imageView.setImageResource(R.drawable.icon_txt);
        } else if (ext.equalsIgnoreCase(".pdf")) {
            imageView.setImageResource(R.drawable.icon_pdf);
        } else if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".dot")) {
            imageView.setImageResource(R.drawable.icon_doc);
        } else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlt") || ext.equalsIgnoreCase(".xla")) {
            imageView.setImageResource(R.drawable.icon_xls);
        } else if (ext.equalsIgnoreCase(".xml") || ext.equalsIgnoreCase(".html") || ext.equalsIgnoreCase(".epub") || ext.equalsIgnoreCase(".umd")) {
            imageView.setImageResource(R.drawable.icon_doc_default);
        } else if (ext.equalsIgnoreCase(".ppt") || ext.equalsIgnoreCase(".pot") || ext.equalsIgnoreCase(".ppa") || ext.equalsIgnoreCase(".pps")) {
            imageView.setImageResource(R.drawable.icon_ppt);
        } else {
            imageView.setImageResource(R.drawable.icon_other_type);
        }
    }

    /**
     * Returns 0 on success and -1 on failure. A file is deleted directly; a readable directory has
     * its children removed first, recursing into subdirectories. The results of the child
     * deletions are ignored, so a failure shows only when the directory itself cannot then be
     * deleted. A missing path or an unreadable directory gives -1.
     */
    public static int deleteFile(Context context, String path) {
        int result = 0;
        File target = new File(path);
        boolean exist = target.exists();
        if (exist && target.isFile()) {
            if (!target.delete()) {
                result = -1;
            }
            return result;
        }
        if (exist && target.isDirectory() && target.canRead()) {
            String[] childList = target.list();
            if (childList != null && childList.length == 0) {
                if (!target.delete()) {
                    result = -1;
                }
                return result;
            }
            if (childList != null && childList.length > 0) {
                for (int i = 0; i < childList.length; i++) {
                    File childFile = new File(target.getAbsolutePath() + "/" + childList[i]);
                    if (childFile.isDirectory()) {
                        deleteFile(context, childFile.getAbsolutePath());
                    } else if (childFile.isFile()) {
                        childFile.delete();
                    }
                }
            }
            // The directory is deleted only if it still exists after its children were removed.
            if (target.exists()) {
                if (!target.delete()) {
                    result = -1;
                }
            }
            return result;
        }
        result = -1;
        return result;
    }

    /**
     * splitFileSize returns the number and the unit as two parts; the header shows the total of
     * all listed files, not the selection.
     */
    private void updateSizeTexts() {
        String[] split = BoosterUtils.splitFileSize(totalSize);
        sizeText.setText(split[0]);
        unitText.setText(split[1] + "  ");
        countText.setText(getString(R.string.large_files_num, String.valueOf(files.size())));
    }

    /**
     * The button deletes only while selectedSize is positive; otherwise it shows a plain label
     * with no listener.
     */
    private void updateDeleteButton() {
        if (selectButton != null) {
            if (selectedSize > 0) {
                selectButton.setText(getString(R.string.delete_file_size, BoosterUtils.formatFileSize(selectedSize)));
                selectButton.setBackgroundResource(R.drawable.guide_start_btn_bg);

                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The live selectedFiles list is handed over, so the dialog deletes the
                        // selection as it is when the user confirms; DeleteTask copies it then.
                        showBatchDeleteDialog(FoxLF.this, selectedFiles);
                        EventBus.getDefault().post(new AchievementEvent("fb_mobile_initiated_checkout"));
                    }
                });
            } else {
                selectButton.setText(getString(R.string.delete));
                selectButton.setBackgroundColor(getResources().getColor(R.color.guide_start_btn_color_disabled));
                selectButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Slides the search icon down scanHeight pixels and back, one second each way, repeating until
     * ScanTask's delayed runnable cancels it.
     */
    private void startScanAnimation() {

        animator = ObjectAnimator.ofFloat(searchIcon, "translationY", new float[]{0.0F, scanHeight});
        animator.setDuration(1000L);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(Integer.MAX_VALUE);
        animator.setInterpolator(new LinearInterpolator());

        animator.start();
    }

    private void showSingleDeleteDialog(final Context context, final FileItem item) {

        String title = item.name;

        String path = item.path;
        // The message shows the parent directory: "/storage/emulated/0/a.mp4" gives
        // "/storage/emulated/0", and "/a.mp4", whose slash is at index 0, gives "/".
        int index = path.lastIndexOf('/');
        if (index > 0) {
            path = path.substring(0, index);
        } else {
            path = "/";
        }

        String size = BoosterUtils.formatFileSize(item.size);
        final String message = size + "\n" + context.getString(R.string.path) + path;

        // Both listeners read singleDeleteDialog only when clicked, by which time it holds the
        // dialog returned below.
        final View.OnClickListener cancelClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                singleDeleteDialog.dismiss();
            }
        };

        // Confirming opens the batch dialog with a one-item list, so a single delete needs a
        // second confirmation.
        View.OnClickListener confirmClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                singleDeleteDialog.dismiss();
                List list = new ArrayList();
                list.add(item);

                showBatchDeleteDialog(context, list);
            }
        };

        singleDeleteDialog = DialogHelper.showDialog(context, title, message, R.string.update_cancel,
                cancelClickListener, R.string.delete, confirmClickListener);
    }

    /**
     * Shows the shared delete confirmation; the list is read only when the user confirms.
     */
    private void showBatchDeleteDialog(Context context, final List list) {

        final String message = context.getString(R.string.delete_select_files_msg);

        final View.OnClickListener cancelClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                batchDeleteDialog.dismiss();
            }
        };

        View.OnClickListener confirmClickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                // DeleteTask copies the list in its constructor, so later changes to selectedFiles
                // do not affect this delete.
                new DeleteTask(list).execute(new Void[0]);
                batchDeleteDialog.dismiss();

            }
        };

        batchDeleteDialog = DialogHelper.showDialog(context, context.getString(R.string.delete_select_files_title),
                message, R.string.update_cancel, cancelClickListener, R.string.delete, confirmClickListener);
    }

}
