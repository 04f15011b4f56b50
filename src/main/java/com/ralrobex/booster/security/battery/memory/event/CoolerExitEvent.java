package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus when the user leaves the CPU cooler after cooling has finished, or leaves
 * the cooler's result page.
 */
public final class CoolerExitEvent {
}
