/*
 * Keeps the UnlockAttempts reference given to the constructor in a private field, with no getter.
 */
package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.UnlockAttempts;

public final class FlagRefL {

    private UnlockAttempts flag;

    public FlagRefL(UnlockAttempts flag) {
        this.flag=flag;
    }
}
