package observer;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Content observer that can be cancelled: subclasses ignore changes once cancelled.
 */
public abstract class ContactsObserver extends ContentObserver {
    public boolean cancelled;

    public ContactsObserver(Handler handler) {
        super(handler);
    }

    public void cancel() {
        this.cancelled = true;
    }
}
