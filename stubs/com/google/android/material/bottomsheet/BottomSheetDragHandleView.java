// Stand-in for Material's BottomSheetDragHandleView (Material is not on the class path). No bottom
// sheet exists in this build, so the handle has nothing to expand or collapse.
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.view.View;

public class BottomSheetDragHandleView extends View {
    public BottomSheetDragHandleView(Context context) {
        super(context);
    }

    /** Expands or collapses the enclosing bottom sheet; with no sheet nothing changes: false. */
    public boolean b() {
        return false;
    }
}
