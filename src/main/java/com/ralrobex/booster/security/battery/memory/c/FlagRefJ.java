package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.CharBuffer;

public final class FlagRefJ {
    private CharBuffer flag;

    public FlagRefJ(CharBuffer flag) {
        this.flag=flag;
    }
}
