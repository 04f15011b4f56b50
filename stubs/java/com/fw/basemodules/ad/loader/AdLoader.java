// Stands in for the maker's SDK ad loader of one placement: nothing ever fills, so a load reports an error and show fails.
package com.fw.basemodules.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fw.basemodules.ad.loader.callback.AdCallback;

import java.util.List;

public class AdLoader {
    private static final int ERROR_NO_FILL = 1;

    final Context context;
    final int placementId;
    public AdCallback listener;
    // Load timeouts as the callers set them; a stand-in load ends at once, so none runs out.
    public long timeout;
    public long timeoutMillis;

    public AdLoader(Context context, int placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdCallback callback = listener;
                if (callback != null) {
                    callback.onAdError(ERROR_NO_FILL, "No fill", "no ad for placement " + placementId);
                    callback.onLoadFailed(ERROR_NO_FILL, "No fill", "no ad for placement " + placementId);
                }
            }
        });
    }

    /** Shows the loaded ad in the container: none is ever loaded. */
    public boolean show(ViewGroup container, List<View> clickableViews, Object extra) {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
