/*
 * Handles clicks for a SearchView, with c choosing the action: 0 sets the text of o to empty and
 * then calls i(), 1 calls k(), and any other value calls t.j() unless the state G is HIDDEN or
 * HIDING.
 */
package com.google.android.material.search;

import android.view.View;

public final class SearchViewClickListener implements View.OnClickListener {
    public final int c;
    public final SearchView g;

    /**
     * Unlike the sibling listeners, this constructor takes the view first and the type second.
     */
    public SearchViewClickListener(SearchView searchView, int type) {
        this.c = type;
        this.g = searchView;
    }

    @Override
    public final void onClick(View view) {
        int type = this.c;
        SearchView searchView = this.g;
        switch (type) {
            case 0:
                searchView.o.setText("");
                searchView.i();
                return;
            case 1:
                searchView.k();
                return;
            default:
                SearchView.TransitionState state = searchView.G;
                SearchView.TransitionState hidden = SearchView.TransitionState.HIDDEN;
                // Clicks that arrive while the view is hidden or already hiding are dropped.
                if (state.equals(hidden) || searchView.G.equals(SearchView.TransitionState.HIDING)) {
                    return;
                }
                searchView.t.j();
                return;
        }
    }
}
