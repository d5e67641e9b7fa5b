// Stand-in for Material's EndCompoundLayout (the text field's end icon; package-private in
// Material, which is not on the class path): it holds the accessibility manager and callback b_2 uses.
package com.google.android.material.textfield;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import com.google.android.material.search.a_2;

public class l_2 extends LinearLayout {
    public final AccessibilityManager y;
    public a_2 z;

    public l_2(Context context) {
        super(context);
        y = context.getSystemService(AccessibilityManager.class);
    }
}
