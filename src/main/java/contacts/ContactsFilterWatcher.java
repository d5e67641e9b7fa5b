/*
 * Forwards each edit of the contacts filter field to the ContactsViewModel filter LiveData. The
 * fragment is reached through the reference FragmentTextWatcher keeps.
 */
package contacts;

import android.text.Editable;

import base.ViewModelFragment;
import watcher.FragmentTextWatcher;

public final class ContactsFilterWatcher extends FragmentTextWatcher {
    public ContactsFilterWatcher(ViewModelFragment<?> fragment) {
        super(fragment);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Read once per edit. The later cast requires the fragment's view model to be a
        // ContactsViewModel.
        ViewModelFragment<?> fragment = fragmentRef.get();
        // Edits arriving after the fragment is collected or detached are dropped.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        ((ContactsViewModel) fragment.viewModel).filter.postValue(editable.toString());
    }
}
