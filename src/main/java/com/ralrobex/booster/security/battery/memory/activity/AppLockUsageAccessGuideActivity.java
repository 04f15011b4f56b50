/*
 * Guides the user to grant usage access, which app lock needs, through a button handled by
 * GuideButtonClickListener. Both the toolbar back arrow and the hardware back key open a quit
 * dialog instead of closing the screen. When the activity result for request 103 arrives, any hint
 * popup held in accessGuideView is dismissed. If UsageAccessHelper now reports access, a
 * UsageAccessResultEvent(true) goes out on the default EventBus and the screen finishes.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.c.UsageAccessResultEvent;
import com.ralrobex.booster.security.battery.memory.traffic.UsageSettingHintPopup;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;

import de.greenrobot.event.EventBus;

public class AppLockUsageAccessGuideActivity extends BaseActivity {

    private Toolbar toolbar;
    UsageSettingHintPopup accessGuideView;


    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_apps_lock_guide );
        toolbar = (Toolbar) findViewById ( R.id.toolbar );
        setSupportActionBar ( toolbar );
        toolbar.setNavigationIcon ( R.drawable.actionbar_back );
        setTitle ( getString ( R.string.apps_locker ) );
        TextView summary = (TextView) findViewById ( R.id.guide_summary );
        // Inserts the app name into the guide summary text.
        summary.setText ( getString ( R.string.app_lock_guide_summary, getString ( R.string.app_name ) ) );
        View itemLayout = findViewById ( R.id.lock_guide_btn_layout );
        itemLayout.setOnClickListener ( new GuideButtonClickListener ( this ) );
    }


    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        int id = item.getItemId ();
        switch ( id ) {
            case android.R.id.home:
                showQuitDialog ();
                return true;
            default:
                return super.onOptionsItemSelected ( item );

        }
    }


    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
        // Returning true consumes the back key, so the activity is not finished by default and the
        // user must choose in the quit dialog.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            showQuitDialog ();
            return true;
        } else {
            return super.onKeyDown ( keyCode, event );
        }
    }


    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        // Clearing the menu and returning true leaves the options menu empty.
        menu.clear ();

        return true;
    }


    /**
     * Quit is the negative button and Continue the positive one. Each gets a listener that holds
     * this activity.
     */
    private void showQuitDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder ( this );
        builder.setTitle ( R.string.app_lock_guide_quit_dialog_title );
        builder.setMessage ( R.string.app_lock_guide_quit_dialog_summary );
        builder.setNegativeButton ( R.string.quit, new QuitConfirmListener ( this ) );
        builder.setPositiveButton ( R.string.continue_btn, new QuitContinueListener ( this ) );
        builder.create ().show ();
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        // Only request code 103 is handled. Other results are ignored, and super is not called.
        if ( requestCode == 103 ) {
            // The attached check skips popups that are not on screen. Clearing the field stops a
            // later result from dismissing the popup twice.
            if ( accessGuideView != null && accessGuideView.attached ) {
                accessGuideView.dismiss ();
                accessGuideView = null;
            }
            // If access is still missing, nothing is posted and the guide stays open so the user
            // can try again.
            if ( UsageAccessHelper.hasUsageAccess ( AppLockUsageAccessGuideActivity.this ) ) {
                EventBus.getDefault ().post ( new UsageAccessResultEvent ( true ) );
                finish ();
            }
        }
    }
}
