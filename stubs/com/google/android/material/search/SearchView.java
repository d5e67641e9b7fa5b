// Stand-in for Material's SearchView (Material is not on the class path): it hosts the search
// lambdas SearchViewClickListener, SearchViewRunnable, MarginInsetsListener and
// SearchViewInsetsListener with the query field, toolbar, helper and state they use.
package com.google.android.material.search;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsCompat;

public class SearchView extends FrameLayout {
    public final EditText o;
    public final View l;
    public final SearchViewAnimationHelper t;
    /** Show and hide the keyboard through the window-insets controller. */
    public boolean E;
    /** The view that takes focus back when the query field gives it up (the search bar). */
    public View y;
    public TransitionState G = TransitionState.HIDDEN;

    public SearchView(Context context) {
        super(context);
        o = new EditText(context);
        l = new FrameLayout(context);
        t = new SearchViewAnimationHelper(this);
        addView(t.c);
        t.c.addView(l);
        t.c.addView(o);
        setVisibility(GONE);
    }

    /** Requests focus for the query field and shows the keyboard. */
    public void i() {
        o.post(new SearchViewRunnable(this, 0));
    }

    public void k() {
        if (G == TransitionState.SHOWN || G == TransitionState.SHOWING) {
            return;
        }
        setVisibility(VISIBLE);
        G = TransitionState.SHOWN;
        i();
    }

    /** Sizes the status-bar space at the top of the view. */
    public static void e(SearchView searchView, WindowInsetsCompat insets) {
        searchView.setPadding(searchView.getPaddingLeft(), insets.getSystemWindowInsetTop(), searchView.getPaddingRight(), searchView.getPaddingBottom());
    }

    public enum TransitionState { SHOWING, SHOWN, HIDING, HIDDEN }
}
