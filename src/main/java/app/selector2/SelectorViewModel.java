/*
 * Holds the selector screen's observable state: a busy flag starting FALSE, grid flags starting
 * TRUE and a search query starting empty.
 */
package app.selector2;

import androidx.lifecycle.MutableLiveData;

import base.ViewModelFragment;

public abstract class SelectorViewModel extends ViewModelFragment.BaseViewModel {
    public final MutableLiveData<Boolean> busy = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> gridEnabled, gridVisible;
    public final MutableLiveData<String> searchQuery;
    /**
     * Created without a value, so getValue returns null until something sets it.
     */
    public final MutableLiveData<Boolean> directLaunch = new MutableLiveData<>();

    public SelectorViewModel() {
        this.gridEnabled = new MutableLiveData<>(Boolean.TRUE);
        this.gridVisible = new MutableLiveData<>(Boolean.TRUE);
        this.searchQuery = new MutableLiveData<>("");
    }
}
