package accessibility;

import android.view.accessibility.AccessibilityManager;

import com.google.android.material.search.a_2;

/**
 * The touch-exploration listener that b_2 adds to and removes from the AccessibilityManager. Two
 * wrappers of the same callback are equal, so a new wrapper removes the one added before.
 */
public final class TouchExplorationListenerWrapper implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final a_2 listener;

    public TouchExplorationListenerWrapper(a_2 listener) {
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
        // a_2 has no touch-exploration member, so there is nothing to forward the state to.
    }
}
