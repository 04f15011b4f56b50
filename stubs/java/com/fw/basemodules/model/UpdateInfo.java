// Stands in for the maker's SDK update description: what a newer build of the app offers.
package com.fw.basemodules.model;

public final class UpdateInfo {
    public String downloadUrl;
    public int versionCode;
    public String versionName;
    public boolean forceUpdate;
    public String size;
    public String updateTime;
    public String whatsNew;
}
