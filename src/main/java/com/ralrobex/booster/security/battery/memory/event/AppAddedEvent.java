package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus by UninstallReceiver after an installed package was written to AppsProvider.
 */
public final class AppAddedEvent {
}
