package insets;

import androidx.core.graphics.Insets;

import java.util.ArrayList;

/**
 * Tracks the system-bar insets of a window. The insets are null until the first ones arrive, so
 * those always count as a change.
 */
public final class InsetsTracker {
    public final ArrayList entries = new ArrayList();
    public Insets insets;
    public Insets stableInsets;
}
