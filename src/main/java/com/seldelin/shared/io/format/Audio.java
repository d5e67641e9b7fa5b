/*
 * Maps audio MIME types to enum constants, each constant wrapping one MIME type found by a linear
 * scan over values().
 */
package com.seldelin.shared.io.format;

import formats.MediaType;

/**
 * Audio formats.
 */
public enum Audio implements MediaType {
    MP3("audio/mpeg"),
    AAC("audio/aac"),
    OGG("audio/ogg"),
    WAV("audio/x-wav"),
    FLAC("audio/flac");

    private final String mimeType;

    Audio(String mimeType) {
        this.mimeType = mimeType;
    }

    /** Case-insensitive; null when unknown or null. */
    public static Audio getByMimeType(String mimeType) {
        for (Audio audio : values()) {
            // Calling equalsIgnoreCase on the constant's own string makes a null argument compare
            // false instead of throwing.
            if (audio.mimeType.equalsIgnoreCase(mimeType)) {
                return audio;
            }
        }
        return null;
    }
}
