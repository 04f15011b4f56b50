/*
 * Carries one junk size as a long, set by the constructor.
 */
package com.ralrobex.booster.security.battery.memory.c;

public final class JunkSizeEvent {

    public long junkSize;

    public JunkSizeEvent(long junkSize) {
        this.junkSize=junkSize;
    }
}
