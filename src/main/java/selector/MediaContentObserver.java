package selector;

import android.os.Handler;
import android.os.Looper;

import com.seldelin.photos.fragments.PhotosAlbumFragment;

import observer.ContactsObserver;

/**
 * Passes media store changes to the album callback, on the main thread, until cancelled.
 */
public final class MediaContentObserver extends ContactsObserver {
    public final AlbumFragmentCallback callback;

    public MediaContentObserver(PhotosAlbumFragment fragment, AlbumFragmentCallback callback) {
        super(new Handler(Looper.getMainLooper()));
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!this.cancelled) {
            this.callback.onChanged(null);
        }
    }
}
