// Stands in for the maker's stats SDK reporter: each event is written to the log, nothing is sent.
package stats.sdk.core;

import android.util.Log;

public final class StatsReporter {
    public static final class Event {
        final String category;
        final String action;
        final String label;
        final int value;
        final boolean immediate;

        Event(String category, String action, String label, int value, boolean immediate) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            this.immediate = immediate;
        }

        @Override
        public String toString() {
            return category + "/" + action + "/" + label + " value=" + value + (immediate ? " now" : "");
        }
    }

    StatsReporter() {
    }

    public void track(String category, String action, String label, boolean immediate) {
        send(createEvent(category, action, label, 1, immediate));
    }

    public static Event createEvent(String category, String action, String label, int value, boolean immediate) {
        return new Event(category, action, label, value, immediate);
    }

    public void send(Event event) {
        Log.i(StatsAgent.TAG, "event " + event);
    }
}
