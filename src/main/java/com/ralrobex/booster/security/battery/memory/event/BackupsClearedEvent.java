package com.ralrobex.booster.security.battery.memory.event;

/**
 * Posted on the EventBus when the backup history screen closes, so the apps list reloads its backed-up marks.
 */
public final class BackupsClearedEvent {
}
