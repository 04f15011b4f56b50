/*
 * Plain holder for a window overlay's root layout, window manager, attached flag, icon, background
 * and button views; the static initialiser sets ANIM_DURATION to 200.
 */
package com.ralrobex.booster.security.battery.memory.traffic;

import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class OverlayViewHolder
{
    static int ANIM_DURATION;
    public boolean attached;
    public RelativeLayout layoutRoot;
    public WindowManager windowManager;
    public ImageView iconView;
    public ImageView backgroundView;
    public LinearLayout buttonsLayout;
    
    static {
        OverlayViewHolder.ANIM_DURATION = 200;
    }
}
