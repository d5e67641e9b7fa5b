package observer;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;

/**
 * Content observer that passes changes to its callback, on the main thread, until cancelled.
 */
public abstract class ContactsObserver extends ContentObserver {
    public boolean cancelled;
    public final Observer<Object> callback;

    public ContactsObserver(Observer<Object> callback) {
        super(new Handler(Looper.getMainLooper()));
        this.callback = callback;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!this.cancelled) {
            this.callback.onChanged(null);
        }
    }
}
