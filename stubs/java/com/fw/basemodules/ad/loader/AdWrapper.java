// Stands in for the maker's SDK loader of one ad source on a page; the ad stand-in never makes one.
package com.fw.basemodules.ad.loader;

import com.fw.basemodules.ad.config.AdSourceConfig;

public interface AdWrapper {
    AdSourceConfig getConfig();

    void destroy();
}
