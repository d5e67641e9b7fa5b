package menu;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/** State of a cascading popup menu: its shown sub-menus, hover handler and layout listener. */
public final class CascadingPopup {
    public final Handler hoverHandler = new Handler(Looper.getMainLooper());
    public final List<ShownMenu> showingMenus = new ArrayList<>();
    public boolean shouldCloseImmediately;
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}
