// Stands in for the maker's SDK ad config of one page: its ad sources.
package com.fw.basemodules.ad.config;

import java.util.List;

public class PageAdConfig {
    public List<AdSourceConfig> sources;
}
