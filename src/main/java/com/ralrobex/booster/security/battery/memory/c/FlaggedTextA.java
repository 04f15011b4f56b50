package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.CharBuffer;

public final class FlaggedTextA {

    private CharBuffer flag;
    public String text;

    public FlaggedTextA(CharBuffer flag,String text) {
        this.flag=flag;
        this.text=text;
    }
}
