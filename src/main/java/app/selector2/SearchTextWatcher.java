/*
 * Pushes each edit of the search field into the selector view model as a normalized query string,
 * and ignores edits once the fragment is gone or detached.
 */
package app.selector2;

import android.text.Editable;

import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment;

import base.ViewModelFragment;
import text.StringUtils;
import watcher.FragmentTextWatcher;

public final class SearchTextWatcher extends FragmentTextWatcher {
    public SearchTextWatcher(final ViewModelFragment viewModelFragment) {
        super(viewModelFragment);
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        SharedApplicationsSelectorFragment fragment = (SharedApplicationsSelectorFragment) fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        SelectorViewModel viewModel = (SelectorViewModel) fragment.viewModel;
        String searchQuery = StringUtils.normalize(editable.toString());
        // postValue hands the query to observers later on the main thread, and several posts made
        // before delivery collapse into the last one.
        viewModel.searchQuery.postValue(searchQuery);
    }
}
