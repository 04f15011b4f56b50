package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus by UninstallReceiver after a removed package was flagged APP_IS_UNINSTALL in AppsProvider.
 */
public final class AppRemovedEvent {
}
