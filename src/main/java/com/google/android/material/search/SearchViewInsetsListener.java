/*
 * Handles window insets for a SearchView in two forms: the plain callback hands the insets to
 * SearchView.e, and the relative-padding callback pads the content view l with its saved padding
 * plus the system window's left and right insets. Both return the insets unconsumed.
 */
package com.google.android.material.search;

import android.view.View;

import com.google.android.material.internal.ViewUtils;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

public final class SearchViewInsetsListener implements ViewUtils.OnApplyWindowInsetsListener, OnApplyWindowInsetsListener {
    public final SearchView c;

    public SearchViewInsetsListener(SearchView searchView) {
        this.c = searchView;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        SearchView.e(this.c, windowInsets);
        return windowInsets;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets, ViewUtils.RelativePadding padding) {
        SearchView searchView = this.c;
        View content = searchView.l;
        boolean rtl = content.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int relativeEnd = padding.c;
        int right = padding.a;
        // Example with a of 8, c of 16, a left inset of 24 and a right inset of 0: left-to-right
        // gives a left padding of 32 and a right of 16, while right-to-left gives 40 on the left
        // and 8 on the right.
        int left = rtl ? relativeEnd : right;
        // In left-to-right layouts the end padding goes on the right
        if (!rtl) {
            right = relativeEnd;
        }
        // Top and bottom keep the saved values b and d; vertical insets are not added.
        content.setPadding(windowInsets.getSystemWindowInsetLeft() + left, padding.b, windowInsets.getSystemWindowInsetRight() + right, padding.d);
        return windowInsets;
    }
}
