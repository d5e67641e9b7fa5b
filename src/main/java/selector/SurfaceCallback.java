/*
 * Ties the media player to the video surface: the player is set up and loads the media when the
 * surface is created, and loses its display when the surface is destroyed.
 */
package selector;

import android.view.SurfaceHolder;

import com.seldelin.photos.fragments.PhotosFullSizeFragment;

/**
 * Creates the media player when the video surface exists, and prepares the current video on it.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final PhotosFullSizeFragment fragment;

    public SurfaceCallback(PhotosFullSizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PhotosFullSizeFragment.setupMediaPlayer(this.fragment);
        this.fragment.mediaPlayer.setDisplay(holder);
        this.fragment.loadMedia();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is kept; only its display is cleared, since that surface is gone.
        if (this.fragment.mediaPlayer != null) {
            this.fragment.mediaPlayer.setDisplay(null);
        }
    }
}
