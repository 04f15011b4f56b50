// Stands in for the maker's SDK ad config of one request (units and their sources).
package com.fw.basemodules.ad.model;

import java.util.List;

public class AdResult {
    public List<AdUnit> units;

    public static class AdUnit {
        public List<AdSource> sources;
    }

    public static class AdSource {
        public String url;
    }
}
