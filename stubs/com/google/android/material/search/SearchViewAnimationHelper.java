// Stand-in for Material's SearchViewAnimationHelper (package-private in Material, which is not on
// the class path). Material's animations are not copied: hiding is immediate.
package com.google.android.material.search;

import android.view.View;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

public final class SearchViewAnimationHelper {
    public final SearchView searchView;
    /** The rounded container the helper animates. */
    public final ClippableRoundedCornerLayout c;

    public SearchViewAnimationHelper(SearchView searchView) {
        this.searchView = searchView;
        this.c = new ClippableRoundedCornerLayout(searchView.getContext());
    }

    /** Hides the search view, then clears focus and hides the keyboard. */
    public void j() {
        searchView.G = SearchView.TransitionState.HIDDEN;
        searchView.setVisibility(View.GONE);
        searchView.o.post(new SearchViewRunnable(searchView, 1));
    }
}
