// Stand-in for Material's EndCompoundLayout (the text field's end icon; package-private in
// Material, which is not on the class path): it holds the accessibility manager and callback AttachStateListener uses.
package com.google.android.material.textfield;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import com.google.android.material.search.MultiCallback;

public class EndCompoundLayout extends LinearLayout {
    public final AccessibilityManager y;
    public MultiCallback z;

    public EndCompoundLayout(Context context) {
        super(context);
        y = context.getSystemService(AccessibilityManager.class);
    }
}
