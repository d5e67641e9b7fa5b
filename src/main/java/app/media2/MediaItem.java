/*
 * Describes one media-store entry by content uri, display name, mime type, video flag and
 * modification time in seconds. It can check whether the entry still resolves, delete it through
 * MediaStoreUtils, and order items newest first. Equality covers uri, name, video flag and time.
 */
package app.media2;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import util.IoUtils;

import app.media.MediaStoreUtils;

import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.io.format.Video;
import com.seldelin.shared.storage.MediaStoreHelper_R.DeleteResult;

import java.util.Objects;

public final class MediaItem implements Comparable {
    public final Uri uri;
    public final String displayName;
    public final String mimeType;
    public final boolean video;
    public final int dateModified;

    public static final int DEFAULT_KIND = 0;

    public MediaItem(Uri uri, String displayName, int lastModifiedSeconds, String mimeType) {
        this.uri = uri;
        this.displayName = displayName;
        // The video flag is set when Video recognises the mime type.
        this.video = Video.getByMimeType(mimeType) != null;
        this.dateModified = lastModifiedSeconds;
        this.mimeType = mimeType;
    }

    public MediaItem(Uri uri, String displayName, boolean isVideo, int lastModifiedSeconds, String mimeType) {
        this.uri = uri;
        this.displayName = displayName;
        this.video = isVideo;
        this.dateModified = lastModifiedSeconds;
        this.mimeType = mimeType;
    }

    public final boolean isDeletable() {
        String currentPath = this.uri.toString();
        // Rejects uris with any of three content prefixes; every other uri, including plain
        // media-store ones, counts as deletable.
        return !currentPath.startsWith("content://com.example")
                && !currentPath.startsWith("content://mms")
                && !currentPath.startsWith("content://sms");
    }

    public final DeleteResult delete(Activity activity) {
        // items on the primary external volume are first looked up under the generic external uri
        boolean recycleBin = this.uri.toString().startsWith("content://media/external_primary");
        boolean videeo = this.video;
        // When the generic-volume lookup finds exactly one row, that uri is deleted and its result
        // returned. A missing row or a failed query falls through to deleting the original uri
        // below.
        if (recycleBin) {
            ContentResolver resolver = BaseApplication.instance.getContentResolver();
            String id = uri.getLastPathSegment();
            String table = videeo ? "video" : "images";
            Cursor cursor = null;
            try {
                Uri newUri = Uri.parse("content://media/external/" + table + "/media/" + id);
                cursor = resolver.query(newUri, null, null, null, null);
                if (cursor.getCount() == 1) {
                    try {
                        return MediaStoreUtils.deleteMediaUris(activity, new Uri[]{newUri});
                    } catch (Exception e) {
                        return DeleteResult.EXCEPTION;
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs on every path out of the try, so the cursor is closed whether or not the
                // first delete ran.
                IoUtils.closeQuietly(cursor);
            }
        }
        try {
            // Any exception from the delete is returned as DeleteResult.EXCEPTION instead of being
            // thrown.
            return MediaStoreUtils.deleteMediaUris(activity, new Uri[]{uri});
        } catch (Exception e) {
            return DeleteResult.EXCEPTION;
        }
    }

    public final boolean exists() {

        try {

            // Queries the uri itself. Exactly one row means present; zero rows, a null cursor or
            // any query failure yields false.
            try(Cursor cursor = BaseApplication.instance.getContentResolver().query(this.uri, null, null, null, null)) {
                return cursor.getCount() == 1;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final int compareTo(Object o) {
        MediaItem item = (MediaItem) o;
        long localFile = dateModified;
        long itemFile = item.dateModified;
        // Compares seconds, newest first: 500 against 300 returns -1.
        if (localFile == itemFile) {
            return 0;
        } else if (localFile < itemFile) {
            // always descending order
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaItem item = (MediaItem) o;
        return video == item.video && dateModified == item.dateModified && uri.equals(item.uri) && displayName.equals(item.displayName);
    }

    @Override
    public final int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal items always hash alike.
        return Objects.hash(uri, video, dateModified);
    }
}
