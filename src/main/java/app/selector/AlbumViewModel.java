/*
 * LiveData state of the album screen; loading starts at false rather than null, so readers see a
 * definite value before any load.
 */
package app.selector;

import androidx.lifecycle.MutableLiveData;

import base.ViewModelFragment;

import java.util.ArrayList;

public class AlbumViewModel extends ViewModelFragment.BaseViewModel {
    /** The media list after each reload. */
    public final MutableLiveData<ArrayList> images = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(Boolean.FALSE);
}
