package com.ralrobex.booster.security.battery.memory.bean;

/**
 * One app: an installed package or a backed-up APK. The fields follow the AppsProvider and
 * BackupAppsProvider columns.
 */
public final class AppBean {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String apkPath;
    /**
     * 0 = this app, 1 = user app, 2 = system app.
     */
    public int appType;
    public String appSize;
    public long appSizeValue;
    public String lastModified;
    public long lastModifiedValue;
}
