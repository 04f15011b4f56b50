// Stands in for the maker's SDK offer handed to the app's offer listener; the stand-in loads none.
package com.fw.basemodules.offer.model;

public class OfferInfo {
}
