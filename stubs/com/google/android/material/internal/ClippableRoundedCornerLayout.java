// Stand-in for Material's ClippableRoundedCornerLayout (Material is not on the class path): a
// FrameLayout that clips its children to a rounded rectangle once one is set.
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

public class ClippableRoundedCornerLayout extends FrameLayout {
    public RectF clipRect;
    public float cornerRadius;

    public ClippableRoundedCornerLayout(Context context) {
        super(context);
    }

    /** Sets the clip bounds and corner radius. */
    public void a(float left, float top, float right, float bottom, float cornerRadius) {
        this.clipRect = new RectF(left, top, right, bottom);
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipRect == null) {
            super.dispatchDraw(canvas);
            return;
        }
        Path path = new Path();
        path.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
