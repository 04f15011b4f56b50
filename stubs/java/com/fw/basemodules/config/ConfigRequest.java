// Stands in for the maker's SDK config request: where it goes, how its answer is read, and the answer (none offline).
package com.fw.basemodules.config;

public final class ConfigRequest {
    private final String url;
    private final StringConverter converter;
    private Object body;

    ConfigRequest(String url, StringConverter converter) {
        this.url = url;
        this.converter = converter;
    }

    /** The converted answer; null until a server has answered, which never happens in the stand-in. */
    public Object getBody() {
        return body;
    }
}
