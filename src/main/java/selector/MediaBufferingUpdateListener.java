package selector;

import android.media.MediaPlayer;

/**
 * Buffering progress is not shown: the videos are local files.
 */
public final class MediaBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }
}
