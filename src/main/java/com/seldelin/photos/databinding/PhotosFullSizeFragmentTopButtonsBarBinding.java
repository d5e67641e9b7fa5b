/*
 * Inflates the top buttons bar layout and wraps its LinearLayout root in a binding.
 */
package com.seldelin.photos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldelin.photos.R;

/**
 * View binding of layout photos_full_size_fragment_top_buttons_bar.
 */
public final class PhotosFullSizeFragmentTopButtonsBarBinding {
    public final LinearLayout root;

    private PhotosFullSizeFragmentTopButtonsBarBinding(LinearLayout root) {
        this.root = root;
    }

    public static PhotosFullSizeFragmentTopButtonsBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the layout's own root is returned, then added by hand when
        // requested; the cast requires that root to be a LinearLayout.
        View view = inflater.inflate(R.layout.photos_full_size_fragment_top_buttons_bar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new PhotosFullSizeFragmentTopButtonsBarBinding((LinearLayout) view);
    }
}
