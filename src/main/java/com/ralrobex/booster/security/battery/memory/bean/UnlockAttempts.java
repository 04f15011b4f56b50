package com.ralrobex.booster.security.battery.memory.bean;

/**
 * Sent with an unlock: length holds the tries it took, counting the one that matched. buffer is
 * never filled.
 */
public final class UnlockAttempts {
    public int length;//length
    public char[] buffer;//buffer
}
