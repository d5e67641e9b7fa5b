package selector;

import android.media.MediaPlayer;

import com.seldelin.photos.fragments.PhotosFullSizeFragment;

/**
 * Once the video is prepared, taps on the surface play and pause it.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final PhotosFullSizeFragment fragment;

    public MediaPreparedListener(PhotosFullSizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        if (this.fragment.surfaceView != null) {
            this.fragment.surfaceView.setClickable(true);
        }
    }
}
