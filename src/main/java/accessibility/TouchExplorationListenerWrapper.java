package accessibility;

import android.view.accessibility.AccessibilityManager;

import com.google.android.material.search.MultiCallback;

/**
 * The touch-exploration listener that AttachStateListener adds to and removes from the
 * AccessibilityManager. Two wrappers of the same callback are equal, so a new wrapper removes the one
 * added before.
 */
public final class TouchExplorationListenerWrapper implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final MultiCallback listener;

    public TouchExplorationListenerWrapper(MultiCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TouchExplorationListenerWrapper && java.util.Objects.equals(listener, ((TouchExplorationListenerWrapper) other).listener);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(listener);
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // MultiCallback has no touch-exploration member, so there is nothing to forward the state to.
    }
}
