// Stands in for the maker's SDK ad feature flags: they come with the ad config, which never arrives, so all are off.
package com.fw.basemodules.util;

public final class AdFlags {
    public static boolean ctaStrategyEnabled;
}
