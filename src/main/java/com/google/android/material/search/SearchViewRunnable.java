/*
 * Runs one of four actions on a SearchView, chosen by the type given at construction: type 0
 * focuses the view o and shows the soft keyboard, type 1 clears that focus and hides the keyboard,
 * type 2 calls k() and any other type calls i().
 */
package com.google.android.material.search;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class SearchViewRunnable implements Runnable {
    /**
     * Selects the branch taken in run(); it is fixed at construction, so one instance always
     * performs the same action.
     */
    public final int c;
    public final SearchView g;

    public SearchViewRunnable(SearchView searchView, int type) {
        this.c = type;
        this.g = searchView;
    }

    @Override
    public final void run() {
        int type = this.c;
        SearchView searchView = this.g;
        switch (type) {
            case 0:
                View view = searchView.o;
                // The accessibility event is sent only when focus was actually granted.
                if (view.requestFocus()) {
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
                // When E is set and an insets controller exists, the controller shows the
                // keyboard. Otherwise the code falls back to InputMethodManager.
                if (searchView.E) {
                    WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(view);
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }
                // Reached when E is false or no insets controller was found; SHOW_IMPLICIT marks
                // the request as not explicitly made by the user.
                view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            case 1:
                View editView = searchView.o;
                // Focus is cleared first, so the edit view no longer holds it when y requests it.
                editView.clearFocus();
                // Focus moves to y, if it is set, before the keyboard is hidden.
                View nextFocus = searchView.y;
                if (nextFocus != null) {
                    nextFocus.requestFocus();
                }
                if (searchView.E) {
                    WindowInsetsControllerCompat hideController = ViewCompat.getWindowInsetsController(editView);
                    if (hideController != null) {
                        hideController.hide(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }
                InputMethodManager inputMethodManager = editView.getContext().getSystemService(InputMethodManager.class);
                // Without an InputMethodManager nothing is hidden and the method just returns.
                if (inputMethodManager != null) {
                    // Flags of 0 hide the keyboard whether it was shown implicitly or explicitly.
                    inputMethodManager.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                    return;
                }
                return;
            case 2:
                searchView.k();
                return;
            // Every type other than 0, 1 and 2 comes here.
            default:
                searchView.i();
                return;
        }
    }
}
