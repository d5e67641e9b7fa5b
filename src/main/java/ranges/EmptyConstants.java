package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** IntRange's companion. */
public final class EmptyConstants {
    public EmptyConstants(DefaultConstructorMarker marker) {
    }

    /** The empty range, read at call time so that IntRange's static init has run. */
    public final IntRange getEMPTY() {
        return IntRange.EMPTY;
    }
}
