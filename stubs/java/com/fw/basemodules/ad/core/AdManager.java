// Stands in for the maker's SDK native ad manager: nothing ever fills, so every load reports failure.
package com.fw.basemodules.ad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fw.basemodules.ad.e.AdLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManager {
    private static AdManager instance;
    private final Map<Integer, List<AdLoadListener>> loadListeners = new HashMap<>();
    private final Map<Integer, AdRequestListener> requestListeners = new HashMap<>();

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void addListener(int adId, AdLoadListener listener) {
        List<AdLoadListener> listeners = loadListeners.get(adId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            loadListeners.put(adId, listeners);
        }
        listeners.add(listener);
    }

    public void removeListener(int adId, AdLoadListener listener) {
        List<AdLoadListener> listeners = loadListeners.get(adId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void setAdListener(int adId, AdRequestListener listener) {
        requestListeners.put(adId, listener);
    }

    public void removeListener(int adId, AdRequestListener listener) {
        if (requestListeners.get(adId) == listener) {
            requestListeners.remove(adId);
        }
    }

    public void loadAd(int adId) {
        reportFailure(adId);
    }

    public void requestAd(int adId) {
        reportFailure(adId);
    }

    /** The cached ad of this id: nothing is ever cached. */
    public AdItem getAd(int adId) {
        return null;
    }

    /** Frees the ads held for this id: none is ever held. */
    public void release(int adId) {
    }

    public void destroy(int adId) {
        release(adId);
    }

    private void reportFailure(final int adId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AdLoadListener> listeners = loadListeners.get(adId);
                if (listeners != null) {
                    for (AdLoadListener listener : new ArrayList<>(listeners)) {
                        listener.onLoadError(null);
                    }
                }
                AdRequestListener requestListener = requestListeners.get(adId);
                if (requestListener != null) {
                    requestListener.onAdFailed();
                }
            }
        });
    }
}
