// Stands in for Facebook Audience Network's AdError: the stand-in's only error is that no ad fills.
package com.facebook.ads;

public final class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
