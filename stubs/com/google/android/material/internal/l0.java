// Stand-in for Material's ViewUtils.OnApplyWindowInsetsListener (Material is not on the class
// path): insets listener that also receives the view's initial relative padding.
package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public interface l0 {
    WindowInsetsCompat b(View view, WindowInsetsCompat insets, m0_2 initialPadding);
}
