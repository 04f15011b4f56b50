/*
 * Collects the package names that the apps provider marks with IS_CLEAN_WHITE = 1 into a set.
 * Query errors are logged and leave the set empty or partly filled, and the cursor is closed
 * whenever one was returned.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.database.Cursor;

import com.ralrobex.booster.security.battery.memory.model.AppsProvider;

import java.util.HashSet;

public final class WhiteListLoader {

    public static HashSet<String> loadWhiteList(Context context) {

        final HashSet<String> whiteList = new HashSet<>();

        Cursor cursor = null;
        try {
            // The APP_NAME ordering requested here is not kept, since a HashSet holds no order.
            cursor = context.getContentResolver().query(
                    AppsProvider.CONTENT_URI, null, "IS_CLEAN_WHITE = 1",
                    null, "APP_NAME  COLLATE LOCALIZED ASC ");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws if PACKAGE_NAME is absent. The catch then
                    // returns whatever was gathered so far, which here is nothing.
                    final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                    whiteList.add(packageName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return whiteList;
    }

}
