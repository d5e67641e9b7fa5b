package selector;

import app.media2.MediaScanner;
import app.selector.AlbumViewModel;

/**
 * Reloads the media list and publishes it to the album view model. In pick mode (disableGif)
 * videos are left out.
 */
public final class LoadImagesTask implements Runnable {
    public final AlbumViewModel viewModel;
    public final boolean disableGif;

    public LoadImagesTask(AlbumViewModel viewModel, boolean disableGif) {
        this.viewModel = viewModel;
        this.disableGif = disableGif;
    }

    @Override
    public void run() {
        MediaScanner.reloadImages(this.viewModel, this.disableGif);
        if (this.viewModel != null) {
            this.viewModel.images.postValue(MediaScanner.cachedItems);
        }
    }
}
