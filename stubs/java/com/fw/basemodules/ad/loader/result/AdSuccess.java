// Stands in for the maker's SDK report of a successful ad load; never produced.
package com.fw.basemodules.ad.loader.result;

public class AdSuccess {
}
