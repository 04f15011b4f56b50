package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.CharBuffer;

public final class FlagRefK {

    private CharBuffer flag;

    public FlagRefK(CharBuffer flag) {
        this.flag=flag;
    }
}
