// Stands in for the maker's SDK ad settings of the clean result page.
package com.fw.basemodules.ad.center.settings;

public class CleanResultAdSettings {
}
