package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.CharBuffer;

public final class PatternSavedEvent {
    private CharBuffer flag;

    public PatternSavedEvent(CharBuffer flag) {
        this.flag=flag;
    }
}
