package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus by BackupTask when a backup run without a listener has finished.
 */
public final class BackupFinishedEvent {
}
