package com.ralrobex.booster.security.battery.memory.c;

public final class TimestampHolder {

    public long timeMillis;

    public TimestampHolder(long timeMillis) {
        this.timeMillis=timeMillis;
    }
}
