/*
 * Holds the root and the four choice views of the initial screen, each typed as Object and set
 * once in the constructor.
 */
package com.seldelin.photos.databinding;

/**
 * View binding of layout photos_initial_fragment: the root and its four choices.
 */
public final class PhotosInitialFragmentBinding {
    public final Object root;
    public final Object createDocument;
    public final Object openDocument;
    public final Object openGallery;
    public final Object takePicture;

    /**
     * Arguments must come in field order: create document, open document, gallery, picture.
     */
    public PhotosInitialFragmentBinding(Object root, Object createDocument, Object openDocument, Object openGallery, Object takePicture) {
        this.root = root;
        this.createDocument = createDocument;
        this.openDocument = openDocument;
        this.openGallery = openGallery;
        this.takePicture = takePicture;
    }
}
