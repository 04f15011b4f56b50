// Stands in for the maker's SDK report of a successful ad load (also called as ad.loader.response.AdSuccess); never produced.
package com.fw.basemodules.ad.loader.result;

public class AdSuccess {
}
