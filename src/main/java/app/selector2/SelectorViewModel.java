package app.selector2;

import androidx.lifecycle.y_2;

import base.ViewModelFragment;

public abstract class SelectorViewModel extends ViewModelFragment.BaseViewModel {
    /**
     * busy starts FALSE, so delete icons stay hidden until it is set. searchQuery starts empty.
     */
    public final y_2<Boolean> busy = new y_2<>(Boolean.FALSE);
    public final y_2<Boolean> gridEnabled, gridVisible;
    public final y_2<String> searchQuery;

    public SelectorViewModel() {
        this.gridEnabled = new y_2<>(Boolean.TRUE);
        this.gridVisible = new y_2<>(Boolean.TRUE);
        this.searchQuery = new y_2<>("");
    }
}
