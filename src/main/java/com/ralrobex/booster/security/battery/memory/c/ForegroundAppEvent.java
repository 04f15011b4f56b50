/*
 * Carries a single package name, set by its only constructor.
 */
package com.ralrobex.booster.security.battery.memory.c;

public final class ForegroundAppEvent {
    public String packageName;

    public ForegroundAppEvent(String packageName) {
        this.packageName=packageName;
    }
}
