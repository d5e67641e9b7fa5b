package com.seldelin.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Row holding a filter field and its clear button. */
public class ClearableEditTextLayout extends LinearLayout {
    public ClearableEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
