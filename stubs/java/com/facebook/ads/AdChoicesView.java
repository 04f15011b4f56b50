// Stands in for Facebook Audience Network's AdChoices badge of a native ad: no ad ever fills, so it stays hidden.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    final NativeAd nativeAd;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        this.nativeAd = nativeAd;
        setVisibility(GONE);
    }
}
