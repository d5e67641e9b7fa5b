// Stand-in for ZoomableDraweeView of Fresco's zoomable sample module (not served): a drawee view
// that shows the whole image, fitted and centred, and reports single taps; it does not zoom.
package com.facebook.samples.zoomable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableDraweeView extends SimpleDraweeView {
    private View.OnClickListener singleTapUpListener;
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            // Taking the gesture start is what delivers the rest of it.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (singleTapUpListener == null) {
                return false;
            }
            singleTapUpListener.onClick(ZoomableDraweeView.this);
            return true;
        }
    });

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    public void setOnSingleTapUpListener(View.OnClickListener listener) {
        this.singleTapUpListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
