// Stands in for the maker's SDK listener through which it hands its stats events to the app.
package com.fw.basemodules.listener;

public interface TrackEventListener {
    void onEvent(String category, String action, String label);

    void onDeferredEvent(String category, String action, String label);
}
