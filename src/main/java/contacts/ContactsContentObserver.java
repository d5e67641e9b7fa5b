package contacts;

import android.os.Handler;
import android.os.Looper;

import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment;

import observer.ContactsObserver;

/** Reports contact changes to the callback on the main thread until cancelled. */
public final class ContactsContentObserver extends ContactsObserver {
    public final ContactsCallback callback;

    public ContactsContentObserver(SharedContactsSelectorFragment<?> fragment, ContactsCallback callback) {
        super(new Handler(Looper.getMainLooper()));
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!cancelled) {
            callback.onChanged(null);
        }
    }
}
