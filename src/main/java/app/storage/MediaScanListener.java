package app.storage;

import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Scanner client whose callbacks have no lasting effect. The string built in onScanCompleted is
 * not kept.
 */
public final class MediaScanListener
        implements
        MediaScannerConnection.MediaScannerConnectionClient {

    @Override public void onMediaScannerConnected() {}

    @Override public void onScanCompleted(@NonNull String path, @Nullable Uri uri) {
        String.format("notifyNewUri: %s - %s", path, uri);
    }
}
