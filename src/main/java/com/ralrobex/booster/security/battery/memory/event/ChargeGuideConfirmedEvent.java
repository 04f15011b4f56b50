package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus by the charge lock-screen prompt (FoxLCN) when its OK button is pressed.
 */
public final class ChargeGuideConfirmedEvent {
}
