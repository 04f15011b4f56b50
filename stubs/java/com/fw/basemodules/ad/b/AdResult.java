// Stands in for the maker's SDK ad config of one ad id: its placements and their creatives.
package com.fw.basemodules.ad.b;

import java.util.List;

public class AdResult {
    public List<Placement> placements;

    public static class Placement {
        public List<AdCreative> creatives;
    }
}
