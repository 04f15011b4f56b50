package com.ralrobex.booster.security.battery.memory.c;

public final class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled=enabled;
    }
}
