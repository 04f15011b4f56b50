// Stands in for the maker's SDK exit ad strategy: no ad ever fills, so show fails.
package com.fw.basemodules.ad.strategy.impl;

import com.fw.basemodules.ad.strategy.Strategy;

public class ExitStrategy extends Strategy {
    public boolean show() {
        return false;
    }
}
