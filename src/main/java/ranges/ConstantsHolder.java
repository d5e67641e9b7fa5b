package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** IntProgression's companion; it holds no members of its own. */
public final class ConstantsHolder {
    public ConstantsHolder(DefaultConstructorMarker marker) {
    }
}
