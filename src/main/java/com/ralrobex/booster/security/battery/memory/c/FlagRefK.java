/*
 * Keeps the UnlockAttempts reference given to the constructor in a private field, with no
 * accessors.
 */
package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.UnlockAttempts;

public final class FlagRefK {

    private UnlockAttempts flag;

    public FlagRefK(UnlockAttempts flag) {
        this.flag=flag;
    }
}
