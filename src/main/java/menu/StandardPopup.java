package menu;

import android.view.ViewTreeObserver;

/** State of a single-level popup menu: the tree observer and layout listener it registered. */
public final class StandardPopup {
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}
