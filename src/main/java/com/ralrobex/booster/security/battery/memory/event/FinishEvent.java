package com.ralrobex.booster.security.battery.memory.event;

/**
 * Asks the main screen (Lion) to finish.
 */
public final class FinishEvent {
}
