/*
 * Holds either the contacts screen's views or a pending READ_CONTACTS request, depending on which
 * constructor built it; the other role's fields stay null. onPermissionResult runs one of the two
 * runnables stored by the request form.
 */
package contacts;

import android.database.ContentObserver;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The contacts screen's view binding, or (second constructor) its READ_CONTACTS request, whose
 * result runs onGranted or onDenied.
 */
public final class ContactsSelectorBinding {
    public View root, additionalComponentPanel, filterEditText, contactList, progress;
    public Fragment fragment;
    public Runnable onGranted, onDenied;
    public ContentObserver observer;

    public ContactsSelectorBinding(View root, View additionalComponentPanel, View filterEditText, View contactList, View progress) {
        this.root = root;
        this.additionalComponentPanel = additionalComponentPanel;
        this.filterEditText = filterEditText;
        this.contactList = contactList;
        this.progress = progress;
    }

    public ContactsSelectorBinding(Fragment fragment, Runnable onGranted, ContentObserver observer, Runnable onDenied) {
        this.fragment = fragment;
        this.onGranted = onGranted;
        this.observer = observer;
        this.onDenied = onDenied;
    }

    /**
     * Meant for the request form only. The runnable for the branch taken must be non-null.
     */
    public void onPermissionResult(boolean granted) {
        (granted ? onGranted : onDenied).run();
    }
}
