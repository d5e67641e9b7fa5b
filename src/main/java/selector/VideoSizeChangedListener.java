package selector;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.seldelin.photos.fragments.PhotosFullSizeFragment;

/**
 * Sizes the video surface to fit its parent while keeping the video's width to height ratio.
 */
public final class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final PhotosFullSizeFragment fragment;

    public VideoSizeChangedListener(PhotosFullSizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        SurfaceView surfaceView = this.fragment.surfaceView;
        if (width <= 0 || height <= 0 || surfaceView == null) {
            return;
        }
        View parent = (View) surfaceView.getParent();
        float scale = Math.min((float) parent.getWidth() / width, (float) parent.getHeight() / height);
        // Before layout the parent has no size yet; a zero-sized surface would be destroyed.
        if (scale > 0) {
            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
            params.width = Math.round(width * scale);
            params.height = Math.round(height * scale);
            surfaceView.setLayoutParams(params);
        }
    }
}
