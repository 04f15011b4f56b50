// Stands in for the maker's SDK listener of an ad id's load; the app's implementations are its own.
package com.fw.basemodules.ad.loader;

public interface AdLoadListener {
    default void onAdLoaded(AdResult result) {
    }

    default void onAdFailed() {
    }
}
