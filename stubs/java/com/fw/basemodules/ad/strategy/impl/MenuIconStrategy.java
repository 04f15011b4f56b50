// Stands in for the maker's SDK strategy of the ad menu icon.
package com.fw.basemodules.ad.strategy.impl;

public class MenuIconStrategy extends ConfigStrategy {
}
