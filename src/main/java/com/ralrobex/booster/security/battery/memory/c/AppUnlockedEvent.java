/*
 * Holds the package name of an app that was unlocked, with the UnlockAttempts record of that
 * unlock.
 */
package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.UnlockAttempts;

public final class AppUnlockedEvent {

    private UnlockAttempts attempts;
    public String packageName;

    public AppUnlockedEvent(UnlockAttempts attempts,String packageName) {
        this.attempts=attempts;
        this.packageName=packageName;
    }
}
