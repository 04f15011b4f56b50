/*
 * Tracks the selected apps in a map keyed by package name and reports each change to the listener
 * given at construction. Toggling moves one app in or out and fires an add or remove event. Bulk
 * selection and clearing fire one event for the whole batch. Every change calls the listener
 * without a null check, so it must not be null.
 */
package com.ralrobex.booster.security.battery.memory.d;

import com.ralrobex.booster.security.battery.memory.bean.AppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理App选择状态的类
 */
public final class AppSelectionManager {

    private SelectionListener listener;
    /**
     * Keyed by app.packageName, so two apps with the same packageName share one entry.
     */
    public HashMap<String, AppBean> selectedApps = new HashMap<>();

    public AppSelectionManager(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 切换选择状态
     * @return true=selected false=canceled
     */
    public boolean toggleSelection(AppBean app) {
        boolean selected = false;

        // A null app changes nothing, fires no event and returns false.
        if (app != null) {
            // Checks membership by package name only, so a different AppBean with an already
            // selected package is removed rather than added.
            if (selectedApps.containsKey(app.packageName)) {
                selectedApps.remove(app.packageName);
                listener.onItemRemoved();
            } else {
                selectedApps.put(app.packageName, app);
                listener.onItemAdded();
                selected = true;
            }
        }

        return selected;
    }

    public List<AppBean> getSelectedApps() {
        // Returns a new list, so changing it leaves the selection alone; HashMap gives no order.
        return new ArrayList<>(selectedApps.values());
    }

    public boolean isSelected(String packageName) {
        return selectedApps.containsKey(packageName);
    }

    public void clearSelection() {
        selectedApps.clear();
        // Fires even when nothing was selected.
        listener.onSelectionCleared();
    }

    /**
     * Never deselects: an app already in the map is replaced by the new object with the same
     * package; a null list or null element throws.
     */
    public void selectApps(List<AppBean> apps) {
        for (AppBean app : apps) {
            selectedApps.put(app.packageName, app);
        }
        // One onItemsSelected covers the batch, even when the list is empty; onItemAdded is not
        // fired for each app.
        listener.onItemsSelected();
    }

    public interface SelectionListener {
        void onItemAdded();
        void onItemRemoved();
        void onSelectionCleared();
        void onItemsSelected();
    }
}
