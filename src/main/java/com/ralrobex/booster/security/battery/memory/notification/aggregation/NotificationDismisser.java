/*
 * Stores the notifications taken out of the shade as one JSON array string, with key, time, title,
 * text, packageName, id and tag per entry. Every read parses the whole string again, and add and
 * remove read the list, edit it and save it back. The class lock is held throughout, so two
 * writers cannot lose each other's change.
 */
package com.ralrobex.booster.security.battery.memory.notification.aggregation;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notifications taken out of the shade, newest first, in the "notification_aggregation"
 * preferences, so they outlive the process. Tiger reads them on a worker thread while the listener
 * adds to them on the main thread, hence the synchronized methods.
 */
public final class NotificationDismisser {
    private static final String PREFS = "notification_aggregation";
    private static final String KEY_ITEMS = "kept_notifications";

    public static synchronized List<NotificationItem> getNotifications(Context context) {
        List<NotificationItem> items = new ArrayList<NotificationItem>();
        try {
            // A missing entry reads as "[]", giving an empty list. Bad JSON ends the loop in the
            // catch, returning the items parsed so far.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NotificationItem item = new NotificationItem();
                item.key = object.optString("key");
                item.time = object.optLong("time");
                item.title = object.optString("title");
                item.text = object.optString("text");
                item.packageName = object.optString("packageName");
                item.id = object.optInt("id");
                // save puts a null tag, which leaves the name out of the object; has() turns that
                // back into null rather than the "" optString would give.
                item.tag = object.has("tag") ? object.optString("tag") : null;
                items.add(item);
            }
        } catch (JSONException e) {
        }
        return items;
    }

    /**
     * Adds the item at the top, in place of a kept notification with the same key.
     */
    public static synchronized void add(Context context, NotificationItem item) {
        List<NotificationItem> items = getNotifications(context);
        // Keys stay unique. For example, with [A, B] stored, adding a newer B gives [B', A].
        removeKey(items, item.key);
        items.add(0, item);
        save(context, items);
    }

    public static synchronized void remove(Context context, String key) {
        List<NotificationItem> items = getNotifications(context);
        removeKey(items, key);
        save(context, items);
    }

    public static synchronized void clearAll(Context context) {
        // With the entry gone, the next read falls back to "[]".
        prefs(context).edit().remove(KEY_ITEMS).apply();
    }

    /**
     * Drops every kept notification, with the ones held in memory to be opened.
     */
    public static synchronized void dismissAll(Context context) {
        // Clearing the map as well means a later open finds no content intent and
        // handleNotification launches the app instead.
        NotificationMonitorService.cachedNotifications.clear();
        clearAll(context);
    }

    private static void removeKey(List<NotificationItem> items, String key) {
        // Walking from the end lets removal leave the indexes still to be checked unchanged, so
        // every match is dropped.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).key.equals(key)) {
                items.remove(i);
            }
        }
    }

    private static void save(Context context, List<NotificationItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (NotificationItem item : items) {
                JSONObject object = new JSONObject();
                object.put("key", item.key);
                object.put("time", item.time);
                // CharSequence text is stored as a plain String, so any styling is lost; null
                // becomes "".
                object.put("title", item.title == null ? "" : item.title.toString());
                object.put("text", item.text == null ? "" : item.text.toString());
                object.put("packageName", item.packageName);
                object.put("id", item.id);
                object.put("tag", item.tag);
                array.put(object);
            }
        } catch (JSONException e) {
        }
        // apply writes to disk later, but the in-memory preferences change at once, so the next
        // getNotifications already sees the new list.
        prefs(context).edit().putString(KEY_ITEMS, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
