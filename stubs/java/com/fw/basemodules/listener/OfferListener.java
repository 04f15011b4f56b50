// Stands in for the maker's SDK listener handed each offer it loads.
package com.fw.basemodules.listener;

import com.fw.basemodules.offer.model.OfferInfo;

public interface OfferListener {
    void onOfferLoaded(OfferInfo offer);
}
