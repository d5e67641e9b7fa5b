// Stand-in for Material's SwipeDismissBehavior (Material is not on the class path): the swipe
// settings and drag helper read by SwipeDismissDragCallback and DispatchWrapper.
package com.google.android.material.behavior;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

public class SwipeDismissBehavior<V extends View> {
    public static final int SWIPE_DIRECTION_START_TO_END = 0;
    public static final int SWIPE_DIRECTION_END_TO_START = 1;
    public static final int SWIPE_DIRECTION_ANY = 2;

    /** The drag helper running the swipe, made with a SwipeDismissDragCallback of this behavior. */
    public ViewDragHelper c;
    /** True while the behavior asks the parent not to intercept touches. */
    public boolean h;
    public int i = SWIPE_DIRECTION_ANY;
    /** Fractions of the width where fading starts (j) and where it is complete (k). */
    public float j = 0f;
    public float k = 0.5f;

    /** Whether this view may be swiped away: any view may. */
    public boolean w(View view) {
        return true;
    }
}
