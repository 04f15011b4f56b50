/*
 * Has no fields or methods; only its type carries meaning.
 */
package com.ralrobex.booster.security.battery.memory.c;

public final class LockSettingsChangedEvent {
}
