package com.ralrobex.booster.security.battery.memory.c;

public final class LabelHolder {
    public String label;

    public LabelHolder(String label) {
        this.label=label;
    }
}
