// Stands in for the maker's SDK ad event record that the app fills and reports.
package com.fw.basemodules.report.data;

public class AdEventInfo {
    public int source;
    public String description;
    public String placementId;
    public String unitId;
}
