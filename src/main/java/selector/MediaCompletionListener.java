package selector;

import android.media.MediaPlayer;
import android.view.View;

import com.seldelin.photos.fragments.PhotosFullSizeFragment;

/**
 * At the end of the video the pause overlay shows again, so a tap replays it.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PhotosFullSizeFragment fragment;

    public MediaCompletionListener(PhotosFullSizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.fragment.pauseImageView.setVisibility(View.VISIBLE);
    }
}
