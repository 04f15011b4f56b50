/*
 * Lists app backups recorded in BackupAppsProvider, newest first, through BackupHistoryAdapter,
 * and lets the user delete one backup or all of them after a confirmation dialog. The delete-all
 * menu item uses mode 1 and single deletion uses mode 2. Both go through showDeleteDialog, whose
 * DeleteConfirmListener holds the mode and target. The static helpers take the activity as an
 * argument so that listeners and tasks can reach the content resolver and dialog logic. onDestroy
 * releases the adapter's cursor and posts BackupsClearedEvent.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.event.BackupsClearedEvent;
import com.ralrobex.booster.security.battery.memory.util.DialogHelper;
import com.ralrobex.booster.security.battery.memory.model.BackupAppsProvider;
import com.ralrobex.booster.security.battery.memory.traffic.dialog.ConfirmDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.io.File;

import de.greenrobot.event.EventBus;

public class AppsBackupHistoryActivity extends BaseActivity {

    /**
     * Holds the most recent delete confirmation dialog returned by DialogHelper.showDialog.
     */
    ConfirmDialog confirmDialog;
    private MenuItem deleteAllItem;
    private BackupHistoryAdapter historyAdapter;
    private Toolbar toolbar;
    private BottomSheetLayout bottomSheet;
    LinearLayout emptyLayout;
    private ListView backupList;
    private int margin;


    /**
     * Deletion of every backup runs on a new background thread through BackupsDeleteTask, off the
     * UI thread.
     */
    static void deleteAllBackups ( AppsBackupHistoryActivity activity ) {
        new Thread ( new BackupsDeleteTask ( activity ) ).start ();
    }

    // Removes the backup record of the package and its stored file, if any.
    static void deleteBackup ( AppsBackupHistoryActivity activity, String packageName, String filePath ) {
        // Removes every provider row whose PACKAGE_NAME matches. The file is then deleted only
        // when the path is non-empty and the file exists, and the result of File.delete is not
        // checked.
        activity.getContentResolver ().delete ( BackupAppsProvider.CONTENT_URI, "PACKAGE_NAME=?",
                new String[] { String.valueOf ( packageName ) } );
        if ( !TextUtils.isEmpty ( filePath ) ) {
            File file = new File ( filePath );
            if ( file.exists () ) {
                file.delete ();
            }
        }
    }

    static void showSingleDeleteDialog ( AppsBackupHistoryActivity activity, String packageName, String filePath, String appName ) {
        // Mode 2 is single deletion.
        activity.showDeleteDialog ( 2, packageName, filePath, appName );
    }


    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_apps_backup_history );

        margin = getResources ().getDimensionPixelSize ( R.dimen.margin_48 );

        toolbar = (Toolbar) findViewById ( R.id.toolbar );
        setSupportActionBar ( toolbar );
        toolbar.setNavigationIcon ( R.drawable.actionbar_back );
        setTitle ( getString ( R.string.backup_history ) );

        bottomSheet = (BottomSheetLayout) findViewById ( R.id.bottomsheet );
        // Sets how far the bottom sheet shows when it peeks, taken from a dimension resource.
        bottomSheet.setPeekSheetTranslation ( getResources ().getDimensionPixelSize ( R.dimen.bottomsheet_default_peek_height ) );

        backupList = (ListView) findViewById ( R.id.file_manager_lv );
        emptyLayout = (LinearLayout) findViewById ( R.id.empty_layout );

        // An empty selection with null arguments returns all rows. Sorting by _id descending puts
        // the most recently inserted backups first.
        Cursor backupHistory = getContentResolver ().query (
                BackupAppsProvider.CONTENT_URI,
                null,
                "",
                null,
                "_id DESC" );

        // The adapter is built only once and receives this activity twice, once as the Context and
        // once as the activity it calls back.
        if ( historyAdapter == null ) {
            historyAdapter = new BackupHistoryAdapter ( this, this, backupHistory );
        }
        backupList.setAdapter ( historyAdapter );

        historyAdapter.notifyDataSetChanged ();

    }


    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate ( R.menu.apps_backup_history_menu, menu );
        // The delete-all item is forced visible and enabled whenever the menu is created.
        deleteAllItem = menu.findItem ( R.id.delete_all );
        deleteAllItem.setVisible ( true );
        deleteAllItem.setEnabled ( true );
        return true;
    }


    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        // Handle item selection
        int i = item.getItemId ();
        if ( i == android.R.id.home ) {
            finish ();

        } else if ( i == R.id.delete_all ) {
            // Mode 1 needs no package, path or app name, so all three are null.
            showDeleteDialog ( 1, null, null, null );

        }

        // Falls through to super for every item, including the two handled above, and returns
        // super's result.
        return super.onOptionsItemSelected ( item );
    }


    @Override
    protected void onResume () {
        super.onResume ();
    }


    @Override
    protected void onDestroy () {
        super.onDestroy ();
        // Closes the history cursor the adapter holds.
        historyAdapter.changeCursor ( null );
        // Posted on every destroy, whether or not anything was deleted.
        EventBus.getDefault ().post ( new BackupsClearedEvent () );
    }


    // //////////////////////////////////////////////////////////////
    //
    // 清理 历史备份 列表的 提示对话框
    //
    // //////////////////////////////////////////////////////////////
    private void showDeleteDialog ( final int mode, final String packageName, final String filePath, final String appName ) {
        // Falls back to the batch message, so any mode other than 1 or 2 still shows a message.
        String msg = getString ( R.string.delete_confirm_dialog_msg3 );
        if ( mode == 1 ) {//批量删除
            msg = getString ( R.string.delete_confirm_dialog_msg3 );
        } else if ( mode == 2 ) {//单个删除
            // Mode 2 inserts the app name into the single-deletion message.
            msg = getString ( R.string.delete_confirm_dialog_msg2, appName );
        }
        DeleteCancelListener deleteCancelListener = new DeleteCancelListener ( this );
        // The confirm listener captures the mode and target, so the choice of deleting one backup
        // or all of them is made only when OK is pressed.
        DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener ( this, mode, packageName, filePath );
        // Keeps the returned dialog in confirmDialog; Cancel is the left button and OK the right
        // one.
        confirmDialog = DialogHelper.showDialog ( this,
                getString ( R.string.delete_confirm_dialog_title ),
                msg,
                R.string.cancel,
                deleteCancelListener,
                R.string.ok,
                deleteConfirmListener );

    }


}
