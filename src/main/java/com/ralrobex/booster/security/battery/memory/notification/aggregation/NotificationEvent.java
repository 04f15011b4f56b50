package com.ralrobex.booster.security.battery.memory.notification.aggregation;

/**
 * Posted on the event bus by NotificationMonitorService when it has intercepted a notification, so
 * an open Tiger reloads its list.
 */
public final class NotificationEvent {
}
