// Stands in for the maker's SDK creative of an ad placement: its kind and network placement id.
package com.fw.basemodules.ad.b;

public class AdCreative {
    public int type;
    public String placementId;
}
