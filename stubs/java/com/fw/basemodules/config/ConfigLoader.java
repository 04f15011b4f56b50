// Stands in for the maker's SDK remote-config loader: no config server is reachable, so request() answers null.
package com.fw.basemodules.config;

import android.content.Context;

public abstract class ConfigLoader {
    protected final Context context;
    private final String path;

    protected ConfigLoader(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** The config behind path; null, as with no network. */
    public Object request() {
        return null;
    }

    protected abstract Object parseResponse(ConfigResponse response, String[] keys);

    protected abstract Object extractConfig(ConfigRequest request, String path, String[] prefKeys);

    protected abstract ConfigRequest buildRequest(String path, String... prefKeys);
}
