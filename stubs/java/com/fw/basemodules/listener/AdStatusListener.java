// Stands in for the maker's SDK ad status listener; the app's implementation declares no callback.
package com.fw.basemodules.listener;

public interface AdStatusListener {
}
