// Stands in for the maker's SDK listener told when one of its feature guides ("lock_screen", "eggs") is finished.
package com.fw.basemodules.listener;

public interface FeatureGuideListener {
    void onGuideFinished(String feature);
}
