// Stand-in for the system's media store (the "media" provider, which Robolectric lacks): a host that answers the
// images and videos content URIs with rows computed from the files on the external storage at the time of the query.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;
import app.media2.MediaScanner;
import app.mime.MimeTypes;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public final class MediaStoreHost extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The asked columns of the images or videos ("content://media/VOLUME/images|video/media[/ID]"); the internal
     * volume holds none here. Null for other uris.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !path.get(2).equals("media") || !path.get(1).matches("images|video")) return null;
        String kind = path.get(1).equals("images") ? "image/" : "video/";
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!path.get(0).equals("external")) return cursor;
        // the external storage as its public folders (DCIM, Pictures, ...) see it: Robolectric puts them apart from
        // getExternalStorageDirectory()
        for (Object o : MediaScanner.listFilesRecursively(Environment.getExternalStoragePublicDirectory(""))) {
            File file = (File) o;
            String mime = MimeTypes.getMimeType(file.getName());
            long id = file.getPath().hashCode() & 0xffffffffL, date = file.lastModified() / 1000; // id: stable per file
            if (mime == null || !mime.startsWith(kind) || path.size() > 3 && !path.get(3).equals("" + id)) continue;
            cursor.newRow().add(MediaColumns._ID, id).add(MediaColumns.DATA, file.getPath())
                    .add(MediaColumns.DATE_ADDED, date).add(MediaColumns.DATE_MODIFIED, date)
                    .add(MediaColumns.MIME_TYPE, mime).add(MediaColumns.DISPLAY_NAME, file.getName());
        }
        return cursor;
    }

    /** The file of the item the uri names, as Fresco reads a cell's photo. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] {MediaColumns.DATA}, null, null, null)) {
            if (row == null || !row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
