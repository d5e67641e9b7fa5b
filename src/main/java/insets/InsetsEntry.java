package insets;

import java.util.ArrayList;

/** One group of callbacks an InsetsTracker visits when the system-bar insets change. */
public final class InsetsEntry {
    public final ArrayList items = new ArrayList();
}
