/*
 * Ignores player info events; returning false reports them as unhandled.
 */
package selector;

import android.media.MediaPlayer;

public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        return false;
    }
}
