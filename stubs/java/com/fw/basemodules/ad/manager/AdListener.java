// Stands in for the maker's SDK listener of an ad id's load (ad.manager); the app's implementations are its own.
package com.fw.basemodules.ad.manager;

public interface AdListener {
    default void onAdLoaded(LoadedAd ad) {
    }

    default void onAdLoaded(AdInfo ad) {
    }

    default void onAdFailed() {
    }
}
