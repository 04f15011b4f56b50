// Stand-in for Flipboard's bottomsheet library (com.flipboard.bottomsheet), which no registry serves: told when a BottomSheetLayout has dismissed its sheet.
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {

    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
