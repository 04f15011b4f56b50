// Stands in for the maker's SDK payload decoder; the server's encoding is not known and is not guessed here.
package com.fw.basemodules.utils;

public final class StringUtils {
    /** Only reached with a config server answer, which the stand-in config loader never gets. */
    public static String decode(String encoded, int key) {
        throw new UnsupportedOperationException("the config payload encoding is not available");
    }
}
