// Stands in for the maker's SDK click-mode strategy by call-to-action text: it comes with the ad config, which never arrives.
package com.fw.basemodules.ad.strategy;

import java.util.Map;

public final class CtaStrategy {
    public static Map<String, Integer> ctaClickModes;
}
