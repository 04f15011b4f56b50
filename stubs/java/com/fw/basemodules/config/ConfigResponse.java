// Stands in for the maker's SDK raw config answer (a parameter type only; no answer ever arrives).
package com.fw.basemodules.config;

public final class ConfigResponse {
}
