package com.ralrobex.booster.security.battery.memory.bean;

public final class CharBuffer {
    public int length;//length
    public char[] buffer;//buffer
}
