package com.ralrobex.booster.security.battery.memory.activity;

/**
 * One large file found by the scan. Equality is by identity: the selection and the removal after a
 * delete reuse the instances the scan made.
 */
final class FileItem {
    String name;
    long size;
    String path;

    FileItem(String name, long size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
    }
}
