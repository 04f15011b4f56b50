package com.ralrobex.booster.security.battery.memory.c;

import com.ralrobex.booster.security.battery.memory.bean.CharBuffer;

public final class AppUnlockedEvent {

    private CharBuffer attempts;
    public String packageName;

    public AppUnlockedEvent(CharBuffer attempts,String packageName) {
        this.attempts=attempts;
        this.packageName=packageName;
    }
}
