// Stands in for the maker's SDK achievement event (a Facebook app-event name posted on the bus): it logs the name.
package com.fw.basemodules.event;

import android.util.Log;

public final class AchievementEvent {
    public final String name;

    public AchievementEvent(String name) {
        this.name = name;
        Log.i("AchievementEvent", name);
    }
}
