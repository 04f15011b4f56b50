package com.ralrobex.booster.security.battery.memory.notification.aggregation;

/**
 * One intercepted notification as the cleaner lists it. Tiger also uses the key for its own guide
 * and ad rows.
 */
public final class NotificationItem {
    public String key;
    public long time;
    public CharSequence title;
    public CharSequence text;
    public String packageName;
    public int id;
    public String tag;

    /**
     * Package, id and tag name a notification the way the system does, so a newer post of the same
     * notification replaces the kept one.
     */
    public static String keyOf(String packageName, int id, String tag) {
        return packageName + "|" + id + "|" + tag;
    }
}
