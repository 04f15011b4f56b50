/*
 * Carries one boolean result, enabled, set by the constructor.
 */
package com.ralrobex.booster.security.battery.memory.c;

public final class UsageAccessResultEvent {
    public boolean enabled;

    public UsageAccessResultEvent(boolean enabled) {
        this.enabled=enabled;
    }
}
