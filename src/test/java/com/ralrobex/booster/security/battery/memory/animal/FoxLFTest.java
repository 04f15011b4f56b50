/*
 * setUp registers a fake media provider and inserts media records for files of 12, 30, 1 and 20
 * MiB, creating each file at its recorded size. The 20 MiB file is then deleted from disk. FoxLF
 * is expected to list only the files that exist and are at least 10 MiB, largest first, so the
 * initial list is bigger (30 MiB) then big (12 MiB). scanned() starts the activity and advances
 * the main looper three seconds so the scan can finish. Delete confirmations go through
 * clickDialogButton, and the toast reports the bytes actually freed.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Large files: files of 10 MiB or more, largest first; deleting the checked ones or one by long press. */
@RunWith(RobolectricTestRunner.class)
public class FoxLFTest {
    /**
     * 1,048,576 bytes, the unit the size labels count in.
     */
    private static final long MIB = 1024 * 1024;
    private File big;
    private File bigger;
    private File small;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask bodies inline, so the scan and the deletes finish within the looper steps
        // the tests take.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers a fake media provider under the MediaStore authority, so both the screen's
        // queries and addFile use it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        big = addFile("big.mp4", 12 * MIB);
        bigger = addFile("bigger.mp4", 30 * MIB);
        small = addFile("small.mp4", MIB);
        // Left out of the list because the file no longer exists, which is why the list starts
        // with 2 entries rather than 3.
        addFile("gone.mp4", 20 * MIB).delete(); // still in the media store, no longer on disk
    }

    /** A file of the given size on external storage, known to the media store. */
    private static File addFile(String name, long size) throws Exception {
        // Inserts a media record, reads back the DATA path the provider assigned, and creates a
        // file of the recorded size at that path, so the store and the disk agree.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.Files.FileColumns.SIZE, size);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        File file;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
        }
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength extends the file to size bytes without writing any content.
            raf.setLength(size);
        }
        return file;
    }

    private static FoxLF scanned() {
        FoxLF activity = Robolectric.buildActivity(FoxLF.class).setup().get();
        // Three seconds of clock time lets work the scan posts with a delay run before the test
        // reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /**
     * Tries the positive button, then the negative one, and clicks the first whose text matches.
     * If neither matches, it throws so the test fails.
     */
    private static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.dialog_positive_btn, R.id.dialog_negative_btn}) {
            TextView button = dialog.findViewById(id);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void listsLargeFilesLargestFirstAndDeletesCheckedOnes() {
        FoxLF activity = scanned();
        ListView list = activity.findViewById(R.id.file_manager_lv);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        // The first row is the largest file, bigger at 30 MiB.
        assertEquals(bigger.getName(), ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("2 files", ((TextView) activity.findViewById(R.id.large_files_num)).getText().toString());

        first.findViewById(R.id.checkbox).performClick();
        TextView deleteButton = activity.findViewById(R.id.select_file_num);
        // 30 × 1,048,576 bytes / 1,048,576 = 30.0, shown as "30.0MB".
        assertEquals("Delete 30.0MB", deleteButton.getText().toString());
        deleteButton.performClick();
        clickDialogButton("Delete");

        assertFalse(bigger.exists());
        assertTrue(big.exists());
        assertTrue(small.exists());
        assertEquals("30.0MB freed", ShadowToast.getTextOfLatestToast());
        // Only the checked file is deleted, and its row leaves the list.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void longPressDeletesOneFileAfterTwoConfirmations() {
        FoxLF activity = scanned();
        ListView list = activity.findViewById(R.id.file_manager_lv);
        // Row 1 is big at 12 MiB. A long press asks twice, and after the first Delete the file is
        // still there.
        list.getChildAt(1).performLongClick();
        clickDialogButton("Delete");
        assertTrue(big.exists());
        clickDialogButton("Delete");

        assertFalse(big.exists());
        assertTrue(bigger.exists());
        assertEquals("12.0MB freed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileThatCannotBeDeletedStaysListedAndIsNotCounted() throws Exception {
        // At 40 MiB it is the largest, so it is listed first.
        File stuck = addFile("stuck.mp4", 40 * MIB);
        stuck.delete();
        // A link to a device in its place: deleteFile removes only plain files and folders, so it fails.
        Files.createSymbolicLink(stuck.toPath(), Paths.get("/dev/null"));
        FoxLF activity = scanned();
        ListView list = activity.findViewById(R.id.file_manager_lv);
        list.getChildAt(0).findViewById(R.id.checkbox).performClick(); // the largest, listed first
        activity.findViewById(R.id.select_file_num).performClick();
        clickDialogButton("Delete");

        // The failed delete frees nothing, shown as "0B", and all three rows (stuck, bigger, big)
        // stay listed.
        assertTrue(stuck.exists());
        assertEquals("0B freed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
    }
}
