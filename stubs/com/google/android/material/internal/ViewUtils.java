// Stand-in for Material's ViewUtils (Material is not on the class path): its insets listener that
// also receives the view's initial relative padding, and that padding.
package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public class ViewUtils {
    public interface OnApplyWindowInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding initialPadding);
    }

    /** A view's padding as start a, top b, end c and bottom d. */
    public static class RelativePadding {
        public int a;
        public int b;
        public int c;
        public int d;

        public RelativePadding(int start, int top, int end, int bottom) {
            this.a = start;
            this.b = top;
            this.c = end;
            this.d = bottom;
        }
    }
}
