package androidx.activity;

import java.util.ArrayList;

/** Shared helper: the failure thrown for a call on a callback class that is never created. */
public final class r_2 {
    private r_2() {
    }

    public static RuntimeException b(int index, ArrayList list) {
        Object item = list.get(index);
        return new ClassCastException(item == null ? "null" : item.getClass().getName());
    }
}
