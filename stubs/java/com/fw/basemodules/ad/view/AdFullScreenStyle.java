// Stands in for the maker's SDK full-page native ad view: a layout whose parts the app looks up; no ad ever fills, so it starts hidden.
package com.fw.basemodules.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.basemodules.view.RobotoTextView;
import com.fw.basemodules.view.ShimmerFrameLayout;

public class AdFullScreenStyle extends FrameLayout {
    /** Hears a click on the ad shown in this view. */
    public interface OnAdClickedListener {
        void onAdClicked();
    }

    public RelativeLayout rootLayout;
    public ImageView image1;
    public ImageView image2;
    public FrameLayout imageLayout;
    public ImageView adIcon;
    public TextView title;
    public TextView summary;
    public RobotoTextView adOpen;
    public LinearLayout adDetail;
    public RelativeLayout adContentLayout;
    public ShimmerFrameLayout adOpenLayout;
    /** Whether a delayed step runs after an ad is bound; the ad config that turns it on never arrives. */
    public boolean delayedTaskEnabled;
    OnAdClickedListener onAdClickedListener;

    public AdFullScreenStyle(Context context) {
        this(context, null);
    }

    public AdFullScreenStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
        onAdClickedListener = listener;
    }
}
