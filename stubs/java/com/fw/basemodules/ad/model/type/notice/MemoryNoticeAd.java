// Stands in for the maker's SDK memory notice ad; the ad stand-in never makes one.
package com.fw.basemodules.ad.model.type.notice;

import com.fw.basemodules.ad.model.type.StandardAd;

public abstract class MemoryNoticeAd extends StandardAd {
}
