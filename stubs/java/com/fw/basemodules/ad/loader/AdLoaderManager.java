// Stands in for the maker's SDK page ad loaders: nothing ever fills, so no page has a loader.
package com.fw.basemodules.ad.loader;

import android.content.Context;

import java.util.HashMap;

public final class AdLoaderManager {
    private static AdLoaderManager instance;
    /** Each page's loaders, by page code, then by source. */
    public final HashMap<Integer, HashMap<String, AdWrapper>> loaders = new HashMap<>();

    public static synchronized AdLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoaderManager();
        }
        return instance;
    }

    /** The page's loader, if it has one. */
    public AdWrapper getLoader(int pageCode) {
        HashMap<String, AdWrapper> pageLoaders = loaders.get(pageCode);
        return pageLoaders == null || pageLoaders.isEmpty() ? null : pageLoaders.values().iterator().next();
    }
}
