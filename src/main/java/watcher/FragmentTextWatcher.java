package watcher;

import android.text.TextWatcher;

import base.ViewModelFragment;

import java.lang.ref.WeakReference;

/** Text watcher of a fragment's filter field; subclasses act in afterTextChanged. */
public abstract class FragmentTextWatcher implements TextWatcher {
    // Held weakly so the watcher does not keep the fragment alive.
    public final WeakReference<ViewModelFragment<?>> fragmentRef;

    public FragmentTextWatcher(ViewModelFragment<?> fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
