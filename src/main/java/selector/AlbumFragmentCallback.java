/*
 * Dispatches album fragment events by kind: a media store change starts an image reload, new
 * images refresh the grid adapter, and a Boolean value shows or hides the progress bar.
 */
package selector;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.lifecycle.Observer;

import com.seldelin.photos.PhotosActivity;
import com.seldelin.photos.fragments.PhotosAlbumFragment;

import shared.TaskRunner;

/**
 * Album fragment callbacks: kind 0 reloads the media after a media store change, kind 1 refreshes
 * the grid with new images, kind 2 shows or hides the progress bar.
 */
public final class AlbumFragmentCallback implements Observer<Object> {
    public final PhotosAlbumFragment fragment;
    public final int kind;

    public AlbumFragmentCallback(PhotosAlbumFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        PhotosAlbumFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                // A change can arrive after the fragment is detached, when getActivity may return
                // null.
                if (fragment.isAdded()) {
                    boolean pick = ((PhotosActivity) fragment.getActivity()).isPhotoGalleryPickIntentAction();
                    // Heavy, so reloads run one after another on the shared single thread rather
                    // than overlapping.
                    TaskRunner.execute("Load images", new LoadImagesTask(fragment.viewModel, pick), true);
                }
                return;
            case 1:
                if (fragment.binding != null) {
                    ((BaseAdapter) ((GridView) fragment.binding.first).getAdapter()).notifyDataSetChanged();
                }
                return;
            default:
                // Any value other than Boolean TRUE, including null, hides the bar.
                if (fragment.binding != null) {
                    ((View) fragment.binding.second).setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
                }
        }
    }
}
