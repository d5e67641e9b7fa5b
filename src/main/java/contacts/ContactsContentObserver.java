/*
 * Passes only the callback to ContactsObserver; the fragment argument is accepted but not kept
 * here.
 */
package contacts;

import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment;

import observer.ContactsObserver;

/** Reports contact changes to the callback. */
public final class ContactsContentObserver extends ContactsObserver {
    public ContactsContentObserver(SharedContactsSelectorFragment<?> fragment, ContactsCallback callback) {
        super(callback);
    }
}
