/*
 * Drives SwipeDismissDragCallback through a real ViewDragHelper set up on a FrameLayout that holds
 * a 300×100 child. The tests check where a released child settles, when it can be captured again,
 * how its horizontal position is clamped for each direction value in either layout direction, and
 * how its alpha fades. swipe replays DOWN, MOVE and UP events at y 50, then advances the main
 * looper so any settle steps run, and returns the child's final left edge.
 */
package app.swipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.*;
import android.view.*;
import android.widget.FrameLayout;
import androidx.customview.widget.ViewDragHelper;
import com.google.android.material.behavior.SwipeDismissBehavior;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissDragCallbackTest {
    SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
    SwipeDismissDragCallback callback = new SwipeDismissDragCallback(behavior);
    View child;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        child = new View(activity);
        parent.addView(child, new FrameLayout.LayoutParams(300, 100));
        activity.setContentView(parent);
        // The helper is built on the parent with this callback and stored in behavior.c, which is
        // where swipe sends its touch events.
        behavior.c = ViewDragHelper.create(parent, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * RTL layout direction only takes effect when the application declares RTL support, so the
     * flag is set before the child's direction.
     */
    void rtl() {
        child.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        child.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    int swipe(float from, float to, long ms) {
        long t = SystemClock.uptimeMillis();
        behavior.c.processTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        behavior.c.processTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, to, 50, 0));
        // While the drag is in progress, the callback is expected to refuse another capture of the
        // child with pointer 1.
        assertFalse(callback.tryCaptureView(child, 1));
        behavior.c.processTouchEvent(MotionEvent.obtain(t, t + 2 * ms, MotionEvent.ACTION_UP, to, 50, 0));
        // Two seconds of looper time lets the posted settle steps run to the end, so getLeft
        // reports where the child came to rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return child.getLeft();
    }

    @Test
    public void slowDragPastHalfWidthSettlesTheViewOffScreen() {
        // A 160px drag is past half of the 300px width (150px), so the child settles off screen at
        // left 300, fully transparent.
        assertEquals(300, swipe(10, 170, 1000));
        assertEquals(0f, child.getAlpha(), 0f);
        // Once the child has settled and the helper is idle, capture is allowed again.
        assertTrue(callback.tryCaptureView(child, 1));
        assertEquals(ViewDragHelper.STATE_IDLE, behavior.c.getViewDragState());
    }

    @Test
    public void shortDragOrFlingAgainstTheDirectionReturns() {
        // A 130px drag stays under the 150px half-width, so the child returns to 0 at full
        // opacity.
        assertEquals(0, swipe(10, 140, 1000));
        assertEquals(1f, child.getAlpha(), 0f);
        // A 10px leftward move in 10ms is a fast fling. With i at 7, and then at START_TO_END, it
        // brings the child back to 0. After rtl(), START_TO_END points left, so the same fling
        // carries the child to -300.
        behavior.i = 7;
        assertEquals(0, swipe(150, 140, 10));
        behavior.i = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
        assertEquals(0, swipe(150, 140, 10));
        rtl();
        assertEquals(-300, swipe(150, 140, 10));
    }

    @Test
    public void positionIsClampedByDirectionAndFadesBetweenThresholds() {
        behavior.i = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
        // START_TO_END in LTR allows only rightward offsets, so -40 clamps to 0, and offsets are
        // capped at the child's width, so 350 becomes 300.
        assertEquals(0, callback.clampViewPositionHorizontal(child, -40, 0));
        assertEquals(300, callback.clampViewPositionHorizontal(child, 350, 0));
        // END_TO_START mirrors this: -350 stops at -300 and a positive 40 clamps to 0.
        behavior.i = SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START;
        assertEquals(-300, callback.clampViewPositionHorizontal(child, -350, 0));
        assertEquals(0, callback.clampViewPositionHorizontal(child, 40, 0));
        // In RTL the sides swap: END_TO_START now allows rightward offsets up to 300, and
        // START_TO_END rejects a positive 40.
        rtl();
        assertEquals(300, callback.clampViewPositionHorizontal(child, 350, 0));
        behavior.i = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
        assertEquals(0, callback.clampViewPositionHorizontal(child, 40, 0));
        // With i at 7, a leftward -400 is still limited to minus the width.
        behavior.i = 7;
        assertEquals(-300, callback.clampViewPositionHorizontal(child, -400, 0));
        // Vertical movement is refused; the clamp keeps the child's current top.
        assertEquals(child.getTop(), callback.clampViewPositionVertical(child, 80, 80));
        // With j 0.1 and k 0.6 on a 300px width, the expected alpha at -105 matches 1 − (105 −
        // 30)/(180 − 30) = 0.5. At 20 the offset is still under 30px, so alpha stays 1.
        behavior.j = 0.1f;
        behavior.k = 0.6f;
        callback.onViewPositionChanged(child, -105, 0, 0, 0);
        assertEquals(0.5f, child.getAlpha(), 0.001f);
        callback.onViewPositionChanged(child, 20, 0, 0, 0);
        assertEquals(1f, child.getAlpha(), 0f);
    }
}
