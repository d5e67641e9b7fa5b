/*
 * Turns ViewDragHelper drags of a child view into horizontal-only motion for a
 * SwipeDismissBehavior, fading the view as it moves from its start position and deciding on
 * release whether it settles off screen or back. onViewCaptured records the pointer and the view's
 * left edge; clamping, fading and the release decision all measure from that originalLeft, so
 * capture must come first. activePointerId lets only one pointer hold the view until
 * onViewReleased clears it.
 */
package app.swipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import behavior.SettleRunnable;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.customview.widget.ViewDragHelper;

/**
 * A {@link ViewDragHelper.Callback} that interprets dragging motions into horizontal swipes that can be used
 * to dismiss a view.
 */
public final class SwipeDismissDragCallback extends ViewDragHelper.Callback {
    @NonNull
    public final SwipeDismissBehavior swipeBehavior;

    /**
     * INVALID_POINTER_ID means no drag holds the view; it is replaced on capture and restored on
     * release.
     */
    public int activePointerId;
    public int originalLeft;

    public SwipeDismissDragCallback(@NonNull SwipeDismissBehavior swipeBehavior) {
        this.swipeBehavior = swipeBehavior;
        this.originalLeft   = 0;
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    /**
     * A second pointer is refused while one is active; a free or matching pointer still needs the
     * behavior's w to accept the child.
     */
    @Override
    public boolean tryCaptureView(@NonNull View child, int pointerId) {
        return (
                this.activePointerId == MotionEvent.INVALID_POINTER_ID ||
                this.activePointerId == pointerId) && swipeBehavior.w(child);
    }

    /**
     * For the two one-way directions the left edge may move one width to a single side of
     * originalLeft, mirrored in RTL; otherwise one width either side. Example: LTR, START_TO_END,
     * originalLeft 40, width 300 gives [40, 340], so left 500 becomes 340 and left 10 becomes 40.
     */
    @Override
    public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
        int min, max;
        boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        switch (this.swipeBehavior.i) {
            case SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END:
                if(isRtl) {
                    min = this.originalLeft - child.getWidth();
                    max = this.originalLeft;
                }
                else {
                    min = this.originalLeft;
                    max = this.originalLeft + child.getWidth();
                }
                break;
            case SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START:
                if(isRtl) {
                    min = this.originalLeft;
                    max = this.originalLeft + child.getWidth();
                }
                else {
                    min = this.originalLeft - child.getWidth();
                    max = this.originalLeft;
                }
                break;
            default:
                min = this.originalLeft - child.getWidth();
                max = this.originalLeft + child.getWidth();
                break;
        }

        return Math.min(Math.max(min, left), max);
    }

    /**
     * Returning the current top pins the view vertically.
     */
    @Override
    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
        return child.getTop();
    }

    @Override
    public int getViewHorizontalDragRange(@NonNull View child) {
        return child.getWidth();
    }

    @Override
    public void onViewCaptured(@NonNull View capturedChild, int pointerId) {
        this.activePointerId = pointerId;
        this.originalLeft   = capturedChild.getLeft();

        // The behavior's h is true only for the span of requestDisallowInterceptTouchEvent, which
        // stops the parent from intercepting the rest of this gesture.
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            this.swipeBehavior.h = true;
            parent.requestDisallowInterceptTouchEvent(true);
            this.swipeBehavior.h = false;
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {}

    /**
     * Alpha stays 1 up to width times j from originalLeft, is 0 from width times k onward, and
     * falls linearly between. Example: width 200 with products 20 and 100, a distance of 60 gives
     * 1 - (60 - 20) / 80 = 0.5.
     */
    @Override
    public void onViewPositionChanged(@NonNull View child, int left, int top, int dx, int dy) {
        float startAlphaSwipeDistance  =
                child.getWidth() *
                        this.swipeBehavior.j;
        float endAlphaSwipeDistance  =
                child.getWidth() *
                        this.swipeBehavior.k;

        float currentAlphaSwipeDistance = Math.abs(left - this.originalLeft);

        if (currentAlphaSwipeDistance <= startAlphaSwipeDistance) {
            child.setAlpha(1f);
        }
        else if (currentAlphaSwipeDistance >= endAlphaSwipeDistance) {
            child.setAlpha(0f);
        }
        else {
            float fractionRemainingToDismiss = 1.0f -
                    (currentAlphaSwipeDistance - startAlphaSwipeDistance) /
                            (endAlphaSwipeDistance - startAlphaSwipeDistance);

            // Keep the fraction value in a streamlined range:
            fractionRemainingToDismiss = Math.min(Math.max(0.0f, fractionRemainingToDismiss), 1.0f);

            child.setAlpha(fractionRemainingToDismiss);
        }
    }

    @Override
    public void onViewReleased(@NonNull View child, float xvel, float yvel) {
        boolean dismiss = false;
        int targetLeft;

        // This touch is now gone so reset the active pointer id
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;

        int childWidth = child.getWidth();

        boolean isRtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // A fling decides by the sign of the velocity, with the allowed sign flipped in RTL; a
        // release without velocity dismisses once the view is at least half its width from
        // originalLeft, e.g. 150 px for width 300.
        if (xvel != 0f) {
            // Unknown swipe directions never dismiss on a fling
            switch (this.swipeBehavior.i) {
                case SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END:
                    if(isRtl){
                        dismiss = xvel < 0f;
                    }
                    else{
                        dismiss = xvel > 0f;
                    }
                    break;
                case SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START:
                    if(isRtl){
                        dismiss = xvel > 0f;
                    }
                    else{
                        dismiss = xvel < 0f;
                    }
                    break;
                case SwipeDismissBehavior.SWIPE_DIRECTION_ANY:
                    dismiss = xvel != 0f;
                    break;
            }
        } else {
            int distance = child.getLeft() - this.originalLeft;
            int thresholdDistance = Math.round(child.getWidth() * 0.5f);
            dismiss = Math.abs(distance) >= thresholdDistance;
        }

        // Leftward flings exit left; otherwise the view exits on the side it is already offset to,
        // so a still release at left -200 from originalLeft 0 with width 300 targets -300.
        if (dismiss) {
            // Dismiss should animate the view off screen in the current direction of the swipe
            if(xvel < 0f){
                targetLeft = this.originalLeft - childWidth;
            }
            else{
                if(child.getLeft() < this.originalLeft){
                    targetLeft = this.originalLeft - childWidth;
                }
                else{
                    targetLeft = this.originalLeft + childWidth;
                }
            }
        } else {
            // If the view is not dismissible then animate back to it's original position with an
            // animation
            targetLeft = this.originalLeft;
        }

        // The SettleRunnable is posted only when settleCapturedViewAt on the behavior's c returns
        // true, and it carries the dismiss decision with it.
        if (this.swipeBehavior.c.settleCapturedViewAt(targetLeft, child.getTop())) {
            child.postOnAnimation(new SettleRunnable(this.swipeBehavior, child, dismiss));
        }
    }
}
