/*
 * Handles LiveData changes for the selector fragment, using a kind code fixed at construction to
 * pick a branch. Kind 0 treats the value as the search query and rechecks the fragment's loader
 * state through MediaStoreUtils. Kinds other than 0 and 1 treat it as a Boolean busy flag and call
 * fragment.S().
 */
package app.selector2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.seldelin.shared.applications.fragment.SharedApplicationsSelectorFragment;

import androidx.loader.app.LoaderManager;
import app.media.MediaStoreUtils;

public final class SelectorObserver implements Observer {
    public final int kind;
    public final SharedApplicationsSelectorFragment fragment;

    public SelectorObserver(final int kind, final SharedApplicationsSelectorFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object value) {
        SharedApplicationsSelectorFragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                final String searchQuery = (String) value;
                // Changes that arrive before the fragment reaches STARTED do not touch the loader.
                if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    MediaStoreUtils.checkLoaderState(
                        fragment,
                        LoaderManager.getInstance(fragment)
                    );
                }
                break;
            }
            case 1: {
                final Boolean gridVisibility = (Boolean) value;
                break;
            }
            // Any kind other than 0 and 1 lands here; a value that is not a Boolean makes the cast
            // throw.
            default: {
                final Boolean isBusy = (Boolean) value;
                if (fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    fragment.S();
                }
            }
        }
    }
}
