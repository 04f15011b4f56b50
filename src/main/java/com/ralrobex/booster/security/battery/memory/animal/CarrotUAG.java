/*
 * Guide screen that asks the user to grant usage access. The button lazily builds one
 * UsageSettingHintPopup and passes it to UsageAccessHelper.requestUsageAccess. Back and the
 * toolbar arrow both open a quit dialog: Quit posts UsageAccessResultEvent(false) and closes,
 * while Continue requests access again if it is still missing. When the result for request code
 * 103 arrives, onActivityResult removes the popup and, if access is now granted, posts
 * UsageAccessResultEvent(true) and closes.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.DialogInterface;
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
import com.ralrobex.booster.security.battery.memory.c.UsageAccessResultEvent;
import com.ralrobex.booster.security.battery.memory.traffic.UsageSettingHintPopup;
import com.ralrobex.booster.security.battery.memory.util.UsageAccessHelper;

import de.greenrobot.event.EventBus;

public class CarrotUAG extends BaseActivity {

    /**
     * Created on first request and shared by the button and the Continue action; it is set to null
     * after dismissal so a fresh popup is built for the next request.
     */
    UsageSettingHintPopup floatWindow;
    private Toolbar toolbar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_guide);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.apps_locker));
        TextView guideSummary = (TextView) findViewById(R.id.guide_summary);
        guideSummary.setText(getString(R.string.app_lock_guide_summary, new Object[]{getString(R.string.app_name)}));
        findViewById(R.id.lock_guide_btn_layout).setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view) {
                if (floatWindow == null) {
                    floatWindow = new UsageSettingHintPopup(CarrotUAG.this, getWindowManager());
                }
                UsageAccessHelper.requestUsageAccess(CarrotUAG.this, floatWindow);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean quit = false;
        switch (item.getItemId()) {
            default:
                quit = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                showQuitDialog();
                quit = true;
                break;
        }
        return quit;
    }

    /**
     * The back key is routed to the same quit dialog as the toolbar arrow, so the screen can't be
     * left without choosing Quit or Continue.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyDown = false;
        switch (keyCode) {
            default:
                keyDown = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                showQuitDialog();
                keyDown = true;
                break;
        }
        return keyDown;
    }

    /**
     * Clears any inflated items; returning true keeps the menu enabled, but it is empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_lock_guide_quit_dialog_title);
        builder.setMessage(R.string.app_lock_guide_quit_dialog_summary);
        android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                EventBus.getDefault().post(new UsageAccessResultEvent(false));
                finish();
            }
        };
        // Quit reports a negative result before closing, so listeners learn that access was not
        // granted.
        builder.setNegativeButton(R.string.quit, onClickListener);
        android.content.DialogInterface.OnClickListener onClickListener1 = new android.content.DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int id) {
                // Continue only requests access again when it is still absent; otherwise it just
                // closes the dialog.
                if (!UsageAccessHelper.hasUsageAccess(CarrotUAG.this)) {
                    if (floatWindow == null) {
                        floatWindow = new UsageSettingHintPopup(CarrotUAG.this, getWindowManager());
                    }
                    UsageAccessHelper.requestUsageAccess(CarrotUAG.this, floatWindow);
                }
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(R.string.continue_btn, onClickListener1);
        builder.create().show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 103) {
            // The popup is dismissed only if it is still attached, so an unattached popup is left
            // as is.
            if (floatWindow != null && floatWindow.attached) {
                floatWindow.dismiss();
                floatWindow = null;
            }
            // Without access the screen stays open, letting the user retry with the button or
            // leave through the quit dialog.
            if (UsageAccessHelper.hasUsageAccess(this)) {
                EventBus.getDefault().post(new UsageAccessResultEvent(true));
                finish();
            }
        }
    }


}
