// Stands in for the maker's SDK watcher of the ad shown in a full-page ad view.
package com.fw.basemodules.ad.view;

public class AdViewListener {
    final AdFullScreenStyle style;

    public AdViewListener(AdFullScreenStyle style) {
        this.style = style;
    }
}
