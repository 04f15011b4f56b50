// Stands in for the maker's SDK ad helper: a short description of a native ad for reports.
package com.fw.basemodules.ad.util;

import com.facebook.ads.NativeAd;

public final class AdUtils {
    public static String describe(NativeAd ad) {
        return ad.getAdTitle() + " | " + ad.getAdBody() + " | " + ad.getAdCallToAction();
    }
}
