// Stands in for the maker's SDK listener for a user action on one of its notices.
package com.fw.basemodules.listener;

public interface ActionListener {
    void onAction();
}
