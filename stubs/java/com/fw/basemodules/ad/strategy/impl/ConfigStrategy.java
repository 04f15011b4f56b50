// Stands in for the maker's SDK ad strategy that carries a config (menu icon urls).
package com.fw.basemodules.ad.strategy.impl;

import com.fw.basemodules.ad.strategy.Strategy;

import java.util.List;

public class ConfigStrategy extends Strategy {
    public Config config;

    public static class Config {
        public MenuIcons menuIcons;
    }

    public static class MenuIcons {
        public List<String> urls;
    }
}
