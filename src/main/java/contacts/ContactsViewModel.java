package contacts;

import androidx.lifecycle.MutableLiveData;

import base.ViewModelFragment;

public class ContactsViewModel extends ViewModelFragment.BaseViewModel {
    // No initial values, so nothing reloads before the user acts.
    public final MutableLiveData<String> filter = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
}
