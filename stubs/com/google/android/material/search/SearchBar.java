// Stand-in for Material's SearchBar (Material is not on the class path): it holds the
// accessibility manager and touch-exploration callback that AttachStateListener registers on attach.
package com.google.android.material.search;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class SearchBar extends View {
    public final AccessibilityManager o0;
    public MultiCallback p0;

    public SearchBar(Context context) {
        super(context);
        o0 = context.getSystemService(AccessibilityManager.class);
    }
}
