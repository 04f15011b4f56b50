/*
 * Builds a full-width hint bar for the bottom of the screen. Its text is formatted with the app
 * name, and a close button dismisses it. The constructor only prepares hintView and layoutParams
 * and leaves attached false. dismiss removes the view only while attached is true.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;

public class UsageSettingHintPopup
{
    public boolean attached;
    public View hintView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    
    public UsageSettingHintPopup(final Context context, final WindowManager windowManager) {
        this.windowManager = windowManager;
        (this.hintView = LayoutInflater.from(context).inflate(R.layout.app_usage_setting_hint, null, false)).findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                UsageSettingHintPopup.this.dismiss();
            }
        });
        ((TextView)this.hintView.findViewById(R.id.app_usage_setting_hint)).setText(context.getString(R.string.app_lock_usage_setting_hint, context.getString(R.string.app_name)));
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Full-width bar at the bottom of the screen that does not take focus
        this.layoutParams = new WindowManager.LayoutParams();
        // Keys are not taken, and touches outside reach the windows behind.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.gravity = Gravity.BOTTOM;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The height comes from a dimension resource. The width is the display width read at
        // construction, so it does not follow a later rotation.
        final int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.app_usage_setting_hint_height);
        this.layoutParams.width = displayMetrics.widthPixels;
        this.layoutParams.height = dimensionPixelOffset;
    }
    
    /**
     * Checking attached keeps a second dismiss from calling removeView on a detached view. An
     * exception from removeView is dropped silently, and attached then stays true.
     */
    public final void dismiss() {
        try {
            if (this.attached) {
                this.windowManager.removeView(this.hintView);
                this.attached = false;
            }
        }
        catch (Exception ex) {}
    }
}
