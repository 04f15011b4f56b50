package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus by the boost result page; the home fragment then shows the full score and reloads storage.
 */
public final class BoostFinishEvent {
}
