/*
 * Implements MediaScannerConnection's client callbacks as no-ops, so a scan can be given a client
 * that ignores connection and completion events.
 */
package app.storage;

import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Scanner client whose callbacks do nothing.
 */
public final class MediaScanListener
        implements
        MediaScannerConnection.MediaScannerConnectionClient {

    @Override public void onMediaScannerConnected() {}

    @Override public void onScanCompleted(@NonNull String path, @Nullable Uri uri) {
    }
}
