/*
 * Pairs an UnlockAttempts reference, kept private with no getter, and a public text string; the
 * constructor sets both.
 */
package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.UnlockAttempts;

public final class FlaggedTextA {

    private UnlockAttempts flag;
    public String text;

    public FlaggedTextA(UnlockAttempts flag,String text) {
        this.flag=flag;
        this.text=text;
    }
}
