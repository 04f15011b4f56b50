// Stands in for the maker's SDK outcome of a failed native ad load (ad.status).
package com.fw.basemodules.ad.status;

public class AdResult {
}
