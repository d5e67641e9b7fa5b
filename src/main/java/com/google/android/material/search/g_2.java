package com.google.android.material.search;

import android.view.View;

import com.google.android.material.internal.i0_2;
import com.google.android.material.internal.l0;
import com.google.android.material.internal.m0_2;

import viewsupport.AppWindowInsets;
import viewsupport.InsetsListener;

public final class g_2 implements l0, InsetsListener {
    public final SearchView c;

    public g_2(SearchView searchView) {
        this.c = searchView;
    }

    @Override
    public final AppWindowInsets onApplyInsets(View view, AppWindowInsets windowInsets) {
        SearchView.e(this.c, windowInsets);
        return windowInsets;
    }

    @Override
    public final AppWindowInsets b(View view, AppWindowInsets windowInsets, m0_2 padding) {
        SearchView searchView = this.c;
        View content = searchView.l;
        boolean rtl = i0_2.i(content);
        int relativeEnd = padding.c;
        int right = padding.a;
        // In RTL layouts the end padding c goes on the left and a goes on the right. For example,
        // a=8, c=16, a left inset of 0 and a right inset of 24 give left 16 and right 32.
        int left = rtl ? relativeEnd : right;
        // In left-to-right layouts the end padding goes on the right
        if (!rtl) {
            right = relativeEnd;
        }
        content.setPadding(windowInsets.getSystemWindowInsetLeft() + left, padding.b, windowInsets.getSystemWindowInsetRight() + right, padding.d);
        return windowInsets;
    }
}
