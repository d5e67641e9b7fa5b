/*
 * Only afterTextChanged acts; the other two callbacks are empty. Kind 2 rebuilds the candidate
 * document file from the trimmed name in the storage directory with the fragment's extension,
 * storing null for a blank name, and sets the error view and create button from that. Every kind
 * other than 2 takes the filter path: it stores the raw text and triggers the debounced refresh
 * when one is set up.
 */
package app.selector;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.seldelin.photos.fragments.PhotosCreateDocumentFragment;
import com.seldelin.photos.fragments.PhotosSelectDocumentFragment;
import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.io.format.Document;

import utils.AppUtils;

/**
 * Text watcher: kind 2 checks the new document name of PhotosCreateDocumentFragment, kind 3 passes
 * the filter text of PhotosSelectDocumentFragment to its debounced refresh.
 */
public final class DocumentTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public DocumentTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 2: {
                PhotosCreateDocumentFragment fragment = (PhotosCreateDocumentFragment) this.target;
                String name = editable.toString().trim();
                // Trimming makes a name of only spaces count as empty; "   " gives null, which
                // shows the error and disables creation.
                fragment.documentFile = name.isEmpty() ? null
                        : AppUtils.newFile(AppUtils.getStorageDir(BaseApplication.instance), name, fragment.documentExtension.getExtension());
                // An empty or already used name shows the error and disables the create button.
                boolean valid = fragment.documentFile != null && !Document.documentExists(fragment.documentFile);
                fragment.errorMessageView.setVisibility(valid ? View.GONE : View.VISIBLE);
                fragment.createButton.setEnabled(valid);
                return;
            }
            default: {
                PhotosSelectDocumentFragment fragment = (PhotosSelectDocumentFragment) this.target;
                fragment.filterValue = editable.toString();
                // The filter value is stored even when no refresh task exists, so a refresh run
                // later still reads the current text.
                if (fragment.fastRefreshTask != null) {
                    fragment.fastRefreshTask.trigger();
                }
            }
        }
    }
}
