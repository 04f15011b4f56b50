// Stands in for the maker's SDK config converter that reads an answer as a plain String.
package com.fw.basemodules.config;

public final class StringConverter {
}
