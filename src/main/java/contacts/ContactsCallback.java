/*
 * Observes the contacts screen's LiveData, with the constructor's kind choosing the reaction.
 * Kinds 0 and 1 call the fragment's initContactLoader; kind 1 first confirms READ_CONTACTS is
 * granted. Any other kind maps the loading value onto the progress view and the panel.
 */
package contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.seldelin.shared.contacts.fragment.SharedContactsSelectorFragment;

/**
 * kind 0: the contacts changed, reload; 1: the filter changed, reload when permitted; 2: loading
 * changed, show the progress and hide the additional panel while it is TRUE.
 */
public final class ContactsCallback implements Observer<Object> {
    public final SharedContactsSelectorFragment<?> fragment;
    public final int kind;

    public ContactsCallback(SharedContactsSelectorFragment<?> fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                fragment.initContactLoader();
                break;
            case 1:
                // The permission is checked on each filter change, so typing before access is
                // granted does not start a loader.
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    fragment.initContactLoader();
                }
                break;
            default:
                // Boolean.TRUE.equals treats null as not loading, so an unset value hides the
                // progress and shows the panel state for false.
                boolean loading = Boolean.TRUE.equals(value);
                fragment.binding.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
                fragment.setPanelVisibility(SharedContactsSelectorFragment.LOADER_ID, loading);
        }
    }
}
