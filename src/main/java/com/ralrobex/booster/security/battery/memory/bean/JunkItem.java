package com.ralrobex.booster.security.battery.memory.bean;

/**
 * One junk item shown while a clean page scans: its file path, or its package name.
 */
public final class JunkItem {
    public String path;
}
