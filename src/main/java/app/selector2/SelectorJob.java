package app.selector2;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment;
import com.seldelin.shared.applications.provider.model.Application;
import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment;
import com.seldelin.shared.contacts.provider.model.Contact;

import java.util.ArrayList;

import contacts.ContactsAdapter;
import icons.AppIconLoader;

/**
 * Each instance runs one background job, chosen by kind: 7 extracts a missing application icon
 * (target the Application, argument the applications fragment), 9 reads the contacts cursor
 * argument into the adapter of the contacts fragment target.
 */
public final class SelectorJob implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public SelectorJob(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 7: {
                Application application = (Application) this.target;
                if (!application.getIconFile().exists()) {
                    AppIconLoader.refresh(application, (SharedApplicationsSelectorFragment) this.argument);
                }
                break;
            }
            default: {
                final SharedContactsSelectorFragment<?> fragment = (SharedContactsSelectorFragment<?>) this.target;
                Cursor cursor = (Cursor) this.argument;
                final ArrayList<Contact> contacts = new ArrayList<>();
                // The cursor belongs to the loader: it is read from the start and left open.
                try {
                    if (cursor != null) {
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            try {
                                contacts.add(Contact.fromCursor(cursor));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (RuntimeException ignored) {
                    // The loader closed the cursor meanwhile; a newer result follows.
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    ContactsAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        synchronized (adapter.items) {
                            adapter.items.clear();
                            adapter.items.addAll(contacts);
                        }
                        adapter.notifyDataSetChanged();
                        if (fragment.listState != null) {
                            ((ListView) fragment.binding.contactList).onRestoreInstanceState(fragment.listState);
                            fragment.listState = null;
                        }
                    }
                    fragment.viewModel.loading.postValue(Boolean.FALSE);
                });
            }
        }
    }
}
