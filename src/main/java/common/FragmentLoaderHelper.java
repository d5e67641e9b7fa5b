package common;

/**
 * View binding of PhotosAlbumFragment: the root, the grid (first) and the progress bar (second).
 */
public final class FragmentLoaderHelper {
    public final Object root;
    public final Object first;
    public final Object second;

    public FragmentLoaderHelper(Object root, Object first, Object second) {
        this.root = root;
        this.first = first;
        this.second = second;
    }
}
