/*
 * Sets the left and right margins of the given layout params to the system window insets plus the
 * fixed extras g and h; for a left inset of 24 and a g of 16, the left margin becomes 40. The
 * insets are returned unconsumed, so other listeners still receive them.
 */
package com.google.android.material.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

public final class MarginInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewGroup.MarginLayoutParams c;
    public final int g;
    public final int h;

    public MarginInsetsListener(ViewGroup.MarginLayoutParams c, int g, int h) {
        this.c = c;
        this.g = g;
        this.h = h;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        this.c.leftMargin = windowInsets.getSystemWindowInsetLeft() + this.g;
        this.c.rightMargin = windowInsets.getSystemWindowInsetRight() + this.h;
        return windowInsets;
    }
}
