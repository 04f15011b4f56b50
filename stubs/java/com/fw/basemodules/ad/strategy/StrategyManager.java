// Stands in for the maker's SDK ad strategies: they come with the ad config, which never arrives, so there are none and none may show.
package com.fw.basemodules.ad.strategy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class StrategyManager {
    private static StrategyManager instance;
    public final List<Strategy> strategies = new ArrayList<>();

    public static synchronized StrategyManager getInstance(Context context) {
        if (instance == null) {
            instance = new StrategyManager();
        }
        return instance;
    }

    public Strategy getStrategy(Class<? extends Strategy> type) {
        for (Strategy strategy : strategies) {
            if (type.isInstance(strategy)) {
                return strategy;
            }
        }
        return null;
    }

    public boolean canShow(Strategy strategy, Object extra) {
        return false;
    }
}
