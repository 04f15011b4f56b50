/*
 * Builds a full-width overlay from the smart-lock layout, pinned to the top of the screen. Tapping
 * it starts FoxLCN, cancels notification 116 and removes the overlay, and a message with what 0
 * sent to handler also removes it. hide acts only while the public isShowing flag is true, and the
 * class never sets that flag to true itself.
 */
package com.ralrobex.booster.security.battery.memory.notification.floatwindow;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.FoxLCN;

/**
 * Top-of-screen window that reuses the smart-lock notification layout. The constructor always sets
 * type to 3, so only that branch configures the window.
 */
public final class NotificationFloatWindow {
    public WindowManager windowManager;
    public Context context;
    public int type;
    public View contentView;
    private View rootView;
    public WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    public boolean isShowing;
    /**
     * Created during field initialisation, so it binds to the Looper of the thread running the
     * constructor. Returning false lets the Handler's own handleMessage run after this callback.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (type == 3) {
                        hide();
                    }
                    break;
            }
            return false;
        }
    });

    public NotificationFloatWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.type = 3;
        this.inflater = LayoutInflater.from(this.context);

        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (type == 3) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // A system-level window type that sits above application windows; adding it needs the
            // SYSTEM_ALERT_WINDOW permission.
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.windowAnimations = R.style.LockChargeNotificationAnim;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height comes from a dimension resource, while width fills the screen.
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.lock_charge_notify_height);

            // Inflated with a null parent, so the root's own layout attributes are ignored and the
            // window size comes only from layoutParams.
            contentView = inflater.inflate(R.layout.notify_layout_smart_lock, null, false);
            // The layout must contain R.id.rootview, or the listener call below throws.
            rootView = contentView.findViewById(R.id.rootview);
            rootView.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    Intent intent = new Intent(NotificationFloatWindow.this.context, FoxLCN.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationFloatWindow.this.context.startActivity(intent);

                    NotificationManager nm = (NotificationManager) NotificationFloatWindow.this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(116);
                    hide();
                }
            });
        }
    }

    public final void hide() {
        try {
            if (isShowing) {
                // Drops any pending auto-hide message so it cannot fire after the view is gone.
                handler.removeMessages(0);
                // removeView throws if the view is not attached. The exception is swallowed before
                // isShowing is cleared, so the flag then stays true.
                windowManager.removeView(contentView);
                isShowing = false;
            }
        } catch (Exception e) {
        }
    }
}
