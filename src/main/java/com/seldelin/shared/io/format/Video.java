/*
 * Maps video formats to a MIME type and a list of extensions. Either key resolves to a constant by
 * a linear, case-insensitive scan in declaration order. Unlike Image, no default extension is
 * kept.
 */
package com.seldelin.shared.io.format;

import formats.MediaType;

/**
 * Video formats.
 */
public enum Video implements MediaType {
    MP4("video/mp4", "mp4", "m4v"),
    THREE_GPP("video/3gpp", "3gp"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    QUICKTIME("video/quicktime", "mov"),
    AVI("video/x-msvideo", "avi");

    private final String mimeType;
    private final String[] extensions;

    Video(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    /** Case-insensitive; null when unknown or null. */
    public static Video getByMimeType(String mimeType) {
        for (Video video : values()) {
            if (video.mimeType.equalsIgnoreCase(mimeType)) {
                return video;
            }
        }
        return null;
    }

    /** Case-insensitive; null when unknown or null. */
    public static Video getByExtension(String extension) {
        for (Video video : values()) {
            // The inner loop lets several extensions map to one constant; "M4V" resolves to MP4.
            // If two constants shared an extension, the one declared first would win.
            for (String known : video.extensions) {
                if (known.equalsIgnoreCase(extension)) {
                    return video;
                }
            }
        }
        return null;
    }
}
