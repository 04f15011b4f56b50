// Stands in for the maker's SDK update check: no update server is reachable, so there is no update info (null).
package com.fw.basemodules.update;

import android.content.Context;

import com.fw.basemodules.model.UpdateInfo;

public final class UpdateChecker {
    private static UpdateChecker instance;

    private UpdateChecker() {
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /** The newest build's info; null, as with no network. */
    public UpdateInfo getUpdateInfo() {
        return null;
    }
}
