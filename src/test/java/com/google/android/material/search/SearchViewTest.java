/*
 * Exercises SearchView and its helper listeners in a LinearLayout where a focusable view y comes
 * before the search view. SearchViewClickListener's second argument picks the action: 0 clears, 1
 * opens from y, 2 goes back. SearchViewRunnable shows or hides the keyboard. The inset listeners
 * and CornerRadiusUpdateListener are checked for the margins, padding, radius and clip they
 * compute. keyboard() idles the main looper before asking the shadow InputMethodManager whether
 * the soft input is visible.
 */
package com.google.android.material.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.internal.ViewUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {
    Activity activity;
    SearchView sv;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        sv = new SearchView(activity);
        // y gets a focusable View added before the search view; the back test expects focus to
        // land there after hiding.
        sv.y = new View(activity);
        sv.y.setFocusableInTouchMode(true);
        root.addView(sv.y);
        root.addView(sv);
        activity.setContentView(root);
    }

    boolean keyboard() {
        // Keyboard requests can be posted to the main looper, so queued work runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    String padding() {
        View l = sv.l;
        return l.getPaddingLeft() + " " + l.getPaddingTop() + " " + l.getPaddingRight() + " " + l.getPaddingBottom();
    }

    @Test
    public void clearEmptiesTheQueryAndShowsTheKeyboard() {
        sv.o.setText("cats");
        new SearchViewClickListener(sv, 0).onClick(sv);
        assertEquals("", sv.o.getText().toString());
        assertTrue(keyboard() && sv.o.hasFocus());
    }

    @Test
    public void searchBarOpensTheViewAndBackHidesIt() {
        new SearchViewClickListener(sv, 1).onClick(sv.y);
        // Opening from y sets G to SHOWN, makes the view visible and raises the keyboard. Back
        // then sets HIDDEN and GONE, hides the keyboard and returns focus to y.
        assertTrue(sv.G == SearchView.TransitionState.SHOWN && sv.getVisibility() == View.VISIBLE && keyboard());
        new SearchViewClickListener(sv, 2).onClick(sv);
        assertTrue(sv.G == SearchView.TransitionState.HIDDEN && sv.getVisibility() == View.GONE && !keyboard());
        assertTrue(sv.y.hasFocus());
    }

    @Test
    public void backIsIgnoredWhileHiddenOrHiding() {
        // Back in the view's initial state, and again with G set to HIDING, leaves the view
        // VISIBLE, so neither state starts a hide.
        sv.setVisibility(View.VISIBLE);
        new SearchViewClickListener(sv, 2).onClick(sv);
        sv.G = SearchView.TransitionState.HIDING;
        new SearchViewClickListener(sv, 2).onClick(sv);
        assertEquals(View.VISIBLE, sv.getVisibility());
    }

    @Test
    public void keyboardFallsBackToTheInputMethodManagerWithoutAController() {
        // A new SearchView that is not attached to any window; with E true, runnable 0 shows and
        // runnable 1 hides the keyboard through the InputMethodManager.
        sv = new SearchView(activity);
        sv.E = true;
        new SearchViewRunnable(sv, 0).run();
        assertTrue(keyboard());
        new SearchViewRunnable(sv, 1).run();
        assertFalse(keyboard());
    }

    @Test
    public void insetsSetMarginsAndToolbarPaddingWithoutAddingUp() {
        // System window insets are left 24, top 30, right 10 and bottom 0.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(24, 30, 10, 0)).build();
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(0, 0);
        MarginInsetsListener margins = new MarginInsetsListener(lp, 16, 8);
        margins.onApplyWindowInsets(sv, insets);
        // A second application still gives 16 + 24 = 40 on the left and 8 + 10 = 18 on the right,
        // because margins are computed from the base 16 and 8, not from the current margins.
        assertSame(insets, margins.onApplyWindowInsets(sv, insets));
        assertEquals(40, lp.leftMargin);
        assertEquals(18, lp.rightMargin);
        SearchViewInsetsListener toolbar = new SearchViewInsetsListener(sv);
        assertSame(insets, toolbar.onApplyWindowInsets(sv, insets));
        // The top inset of 30 becomes the top padding of sv itself.
        assertEquals(30, sv.getPaddingTop());
        // With relative padding start 8, top 4, end 16, bottom 2, sv.l gets left 8 + 24 = 32 and
        // right 16 + 10 = 26 in LTR, while top and bottom stay 4 and 2.
        assertSame(insets, toolbar.onApplyWindowInsets(sv, insets, new ViewUtils.RelativePadding(8, 4, 16, 2)));
        assertEquals("32 4 26 2", padding());
        // In RTL, start and end swap sides: left becomes 16 + 24 = 40 and right becomes 8 + 10 =
        // 18.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        sv.l.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        toolbar.onApplyWindowInsets(sv, insets, new ViewUtils.RelativePadding(8, 4, 16, 2));
        assertEquals("40 4 18 2", padding());
    }

    @Test
    public void cornerRadiusFollowsTheAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new CornerRadiusUpdateListener(sv.t, 0f, 28f, new Rect(1, 2, 30, 40)));
        // Halfway through a linear 0-to-1 animation, the radius between 0 and 28 is 14, and the
        // clip rect is set to the given bounds.
        animator.setCurrentFraction(0.5f);
        assertEquals(14f, sv.t.c.cornerRadius, 0f);
        assertEquals(new RectF(1, 2, 30, 40), sv.t.c.clipRect);
    }
}
