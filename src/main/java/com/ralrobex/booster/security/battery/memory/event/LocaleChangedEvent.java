package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus by the settings screen when it closes after a language change; the main screen (Lion) restarts to apply it.
 */
public final class LocaleChangedEvent {
}
