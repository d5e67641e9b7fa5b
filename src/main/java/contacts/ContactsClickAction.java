package contacts;

import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment;

/**
 * Outcome of the READ_CONTACTS request: kind 0 (granted) starts the loader, kind 1 (not granted)
 * ends the loading state, since nothing will load.
 */
public final class ContactsClickAction implements Runnable {
    public final SharedContactsSelectorFragment<?> fragment;
    public final int kind;

    public ContactsClickAction(SharedContactsSelectorFragment<?> fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            fragment.initContactLoader();
        } else {
            fragment.viewModel.loading.postValue(Boolean.FALSE);
        }
    }
}
