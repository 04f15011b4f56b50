// Stands in for the maker's SDK ad loader callback; the app implements it in two shapes, so the methods only one shape has are defaults.
package com.fw.basemodules.ad.loader.callback;

import com.fw.basemodules.ad.loader.data.AdData;
import com.fw.basemodules.ad.loader.result.AdSuccess;

public interface AdCallback {
    default void onAdRequested() {
    }

    default void onLoadStarted() {
    }

    default void onAdError(int errorId, String errorTitle, String errorMessage) {
    }

    default void onLoadFailed(int errorId, String errorTitle, String errorMessage) {
    }

    void onAdLoaded(AdData adData);

    default void onAdSuccess(AdSuccess success) {
    }

    default void onAdReady(AdSuccess success) {
    }

    default void onAdShown() {
    }

    void onAdClicked();

    default void onAdClosed() {
    }
}
