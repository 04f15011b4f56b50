package com.ralrobex.booster.security.battery.memory.event;

/**
 * Asks the main screen (Lion) to hide the drawer panel's header.
 */
public final class HidePanelViewEvent {
}
