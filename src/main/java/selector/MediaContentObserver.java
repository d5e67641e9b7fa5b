package selector;

import com.seldelin.photos.fragments.PhotosAlbumFragment;

import observer.ContactsObserver;

/**
 * Passes media store changes to the album callback.
 */
public final class MediaContentObserver extends ContactsObserver {
    public MediaContentObserver(PhotosAlbumFragment fragment, AlbumFragmentCallback callback) {
        super(callback);
    }
}
