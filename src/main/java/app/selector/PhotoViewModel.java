package app.selector;

import app.media2.MediaItem;

import base.ViewModelFragment;

public class PhotoViewModel extends ViewModelFragment.BaseViewModel {
    /** The item shown full size. */
    public MediaItem media;
}
