package selector;

import android.media.MediaPlayer;
import android.widget.Toast;

import utils.AppUtils;
import com.seldelin.photos.R;
import com.seldelin.photos.fragments.PhotosFullSizeFragment;
import com.seldelin.shared.BaseApplication;

/**
 * A playback error shows a toast; the player is left as it is.
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public MediaErrorListener(PhotosFullSizeFragment fragment) {
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        AppUtils.showToast(Toast.LENGTH_SHORT, BaseApplication.instance.getString(R.string.shared_error_playing_video));
        return true;
    }
}
