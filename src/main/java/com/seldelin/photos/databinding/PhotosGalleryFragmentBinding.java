package com.seldelin.photos.databinding;

/**
 * View binding of layout photos_gallery_fragment: the root, the grid (first) and the progress bar
 * (second).
 */
public final class PhotosGalleryFragmentBinding {
    public final Object root;
    public final Object first;
    public final Object second;

    public PhotosGalleryFragmentBinding(Object root, Object first, Object second) {
        this.root = root;
        this.first = first;
        this.second = second;
    }
}
