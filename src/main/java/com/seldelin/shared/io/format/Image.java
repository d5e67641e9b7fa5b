/*
 * Maps image formats to a MIME type and one or more extensions, found by case-insensitive scans
 * over values(). The first extension given to each constant becomes its public defaultExtension,
 * for example jpg for JPEG. getByExtension still accepts the others, such as jpeg or heif.
 */
package com.seldelin.shared.io.format;

import formats.MediaType;

/**
 * Image formats; the first extension is the default one.
 */
public enum Image implements MediaType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    WEBP("image/webp", "webp"),
    BMP("image/bmp", "bmp"),
    HEIC("image/heic", "heic", "heif");

    public final String defaultExtension;
    private final String mimeType;
    private final String[] extensions;

    Image(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
        // Every constant must list at least one extension, since extensions[0] would throw
        // ArrayIndexOutOfBoundsException for one declared with a MIME type alone.
        this.defaultExtension = extensions[0];
    }

    /** Case-insensitive; null when unknown or null. */
    public static Image getByMimeType(String mimeType) {
        for (Image image : values()) {
            if (image.mimeType.equalsIgnoreCase(mimeType)) {
                return image;
            }
        }
        return null;
    }

    /** Case-insensitive; null when unknown or null. */
    public static Image getByExtension(String extension) {
        for (Image image : values()) {
            // Each extension of a constant is checked, so "JPEG" and "jpg" both resolve to JPEG.
            for (String known : image.extensions) {
                if (known.equalsIgnoreCase(extension)) {
                    return image;
                }
            }
        }
        return null;
    }
}
