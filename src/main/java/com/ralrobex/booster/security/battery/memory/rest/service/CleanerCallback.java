package com.ralrobex.booster.security.battery.memory.rest.service;

/**
 * What a junk clean page hears of the cleaner service's work, in short: items counted with their
 * running size and the path just found, the end of the scan, the end of the clean.
 */
public interface CleanerCallback {
    void onScanProgress(int count, long junkSize, String path);

    void onScanFinished();

    void onCleanResult(boolean success);
}
