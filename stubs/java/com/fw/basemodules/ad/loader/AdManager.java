// Stands in for the maker's SDK ad manager by ad id: nothing ever fills, so every load reports failure.
package com.fw.basemodules.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManager {
    private static AdManager instance;
    private final Map<Integer, List<AdLoadListener>> listeners = new HashMap<>();

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void registerListener(int adId, AdLoadListener listener) {
        List<AdLoadListener> list = listeners.get(adId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(adId, list);
        }
        list.add(listener);
    }

    public void unregisterListener(int adId, AdLoadListener listener) {
        List<AdLoadListener> list = listeners.get(adId);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void loadAd(final int adId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AdLoadListener> list = listeners.get(adId);
                if (list != null) {
                    for (AdLoadListener listener : new ArrayList<>(list)) {
                        listener.onAdFailed();
                    }
                }
            }
        });
    }
}
