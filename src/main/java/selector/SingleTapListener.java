package selector;

import android.view.View;

import com.seldelin.photos.fragments.PhotosFullSizeFragment;

/**
 * A tap on the full size view shows or hides the button bars.
 */
public final class SingleTapListener implements View.OnClickListener {
    public final PhotosFullSizeFragment fragment;

    public SingleTapListener(PhotosFullSizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.buttonsVisible = !this.fragment.buttonsVisible;
        this.fragment.updateControls();
    }
}
