/*
 * Loads a remote config under the path "config/notifyWhiteLists" through the ConfigLoader base
 * class. buildRequest builds a request that uses a StringConverter, and extractConfig returns that
 * request's body as a String. parseResponse always returns null, so the value comes only from the
 * request body.
 */
package com.ralrobex.booster.security.battery.memory.notification.aggregation;

import android.content.Context;

import com.fw.basemodules.config.ConfigLoader;
import com.fw.basemodules.config.ConfigRequest;
import com.fw.basemodules.config.ConfigResponse;
import com.fw.basemodules.config.RequestBuilder;
import com.fw.basemodules.config.StringConverter;

public final class WhiteListConfig extends ConfigLoader {
    @Override
    protected final Object parseResponse(ConfigResponse response, String[] keys) {
        return null;
    }

    @Override
    protected final Object extractConfig(ConfigRequest request, String path, String[] prefKeys) {
        Object obj = null;

        // A null request yields null; otherwise its body must be a String or the cast throws.
        if (request != null) {
            obj = (String) request.getBody();
        }

        return obj;
    }

    public WhiteListConfig(Context context) {
        super(context, "config/notifyWhiteLists");
    }

    @Override
    protected final ConfigRequest buildRequest(String path, String... prefkeys) {
        RequestBuilder requestBuilder = RequestBuilder.create(this.context, "https://api.config-host.example");
        // The converter is set before build() so the built request carries it; extractConfig casts
        // the body to String.
        requestBuilder.converter = new StringConverter();
        return requestBuilder.path(path).build();
    }
}
