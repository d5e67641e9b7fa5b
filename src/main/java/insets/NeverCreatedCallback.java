package insets;

import java.util.ArrayList;

/** The failure thrown for a call on a callback class that is never created. */
public final class NeverCreatedCallback {
    private NeverCreatedCallback() {
    }

    public static RuntimeException failure(int index, ArrayList list) {
        Object item = list.get(index);
        return new ClassCastException(item == null ? "null" : item.getClass().getName());
    }
}
