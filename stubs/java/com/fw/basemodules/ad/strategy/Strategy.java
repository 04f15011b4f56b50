// Stands in for the maker's SDK ad strategy (exit ad, menu icon, ...), which comes with the ad config.
package com.fw.basemodules.ad.strategy;

public abstract class Strategy {
}
