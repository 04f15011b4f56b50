// Stands in for the maker's SDK config request builder: base URL plus path, with the converter for the answer.
package com.fw.basemodules.config;

import android.content.Context;

public final class RequestBuilder {
    private final String baseUrl;
    private String path = "";
    public StringConverter converter;

    private RequestBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static RequestBuilder create(Context context, String baseUrl) {
        return new RequestBuilder(baseUrl);
    }

    public RequestBuilder path(String path) {
        this.path = path;
        return this;
    }

    public ConfigRequest build() {
        return new ConfigRequest(baseUrl + "/" + path, converter);
    }
}
