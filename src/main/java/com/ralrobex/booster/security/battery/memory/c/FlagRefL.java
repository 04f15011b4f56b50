package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.CharBuffer;

public final class FlagRefL {

    private CharBuffer flag;

    public FlagRefL(CharBuffer flag) {
        this.flag=flag;
    }
}
