// Stands in for the maker's SDK ad manager by ad id (ad.manager): nothing ever fills, so every load reports failure.
package com.fw.basemodules.ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManager {
    private static AdManager instance;
    private final Map<Integer, List<AdListener>> listeners = new HashMap<>();

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void registerListener(int adId, AdListener listener) {
        List<AdListener> list = listeners.get(adId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(adId, list);
        }
        list.add(listener);
    }

    public void register(int adId, AdListener listener) {
        registerListener(adId, listener);
    }

    public void unregisterListener(int adId, AdListener listener) {
        List<AdListener> list = listeners.get(adId);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void unregister(int adId, AdListener listener) {
        unregisterListener(adId, listener);
    }

    /** Drops every listener of the id. */
    public void unregister(int adId) {
        listeners.remove(adId);
    }

    public void loadAd(final int adId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AdListener> list = listeners.get(adId);
                if (list != null) {
                    for (AdListener listener : new ArrayList<>(list)) {
                        listener.onAdFailed();
                    }
                }
            }
        });
    }

    public void load(int adId) {
        loadAd(adId);
    }

    /** Frees the ads held for this id: none is ever held. */
    public void release(int adId) {
    }
}
