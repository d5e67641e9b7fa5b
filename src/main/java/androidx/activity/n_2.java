package androidx.activity;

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
 * Each instance runs one background job, chosen by c: 7 extracts a missing application icon
 * (g the Application, h the applications fragment), 9 reads the contacts cursor h into the
 * adapter of the contacts fragment g.
 */
public final class n_2 implements Runnable {
    public final int c;
    public final Object g;
    public final Object h;

    public n_2(int type, Object g, Object h) {
        this.c = type;
        this.g = g;
        this.h = h;
    }

    @Override
    public void run() {
        switch (this.c) {
            case 7: {
                Application application = (Application) this.g;
                if (!application.getIconFile().exists()) {
                    AppIconLoader.refresh(application, (SharedApplicationsSelectorFragment) this.h);
                }
                break;
            }
            default: {
                final SharedContactsSelectorFragment<?> fragment = (SharedContactsSelectorFragment<?>) this.g;
                Cursor cursor = (Cursor) this.h;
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
