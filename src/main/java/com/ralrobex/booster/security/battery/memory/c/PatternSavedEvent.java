/*
 * Holds an UnlockAttempts record in a private field that only the constructor sets.
 */
package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.UnlockAttempts;

public final class PatternSavedEvent {
    private UnlockAttempts flag;

    public PatternSavedEvent(UnlockAttempts flag) {
        this.flag=flag;
    }
}
