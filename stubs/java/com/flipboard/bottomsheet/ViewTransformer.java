// Stand-in for Flipboard's bottomsheet library (com.flipboard.bottomsheet), which no registry serves: moves the content view behind a sheet as the sheet slides.
package com.flipboard.bottomsheet;

import android.view.View;

public interface ViewTransformer {

    /**
     * @param translation how far the sheet is shown, in pixels
     * @param maxTranslation how far it shows when expanded
     * @param peekedTranslation how far it shows when peeked
     * @param parent the layout holding the sheet
     * @param view the content view behind the sheet
     */
    void transformView(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view);
}
