/*
 * Builds and caches the gallery's list of MediaItems. reloadImages walks DCIM, and for videos also
 * the movies folder, on disk. It then queries the media store's external and internal image and
 * video tables, turning matching rows into items and crossing matched paths off the on-disk lists.
 * Files left over are handed to MediaScannerConnection for indexing. The sorted result replaces
 * cachedItems, which getItems and getNextItem read. The loading and loaded flags allow one reload
 * at a time and make later getItems calls return the cache instead of scanning again.
 */
package app.media2;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.seldelin.shared.BaseApplication;
import com.seldelin.shared.io.format.Image;
import com.seldelin.shared.io.format.Video;
import utils.AppUtils;

import common.ErrorReporter;
import app.selector.AlbumViewModel;
import selector.LoadImagesTask;
import app.storage.AppDirectories;
import app.storage.MediaScanListener;
import util.IoUtils;
import storage.volume.ExternalStorageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MediaScanner {

    /**
     * loading is true only while reloadImages runs. loaded turns true when a reload ends, even a
     * failed one, and nothing here resets it.
     */
    public static final AtomicBoolean loading = new AtomicBoolean(false);
    public static final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Shared list of MediaItem, refilled in place under its own monitor, so holders of the
     * reference see new contents.
     */
    public static final ArrayList cachedItems = new ArrayList();

    /**
     * Lowercased folder names with a leading slash, matched anywhere in a lowercased media-store
     * path, e.g. /dcim inside /storage/emulated/0/dcim/camera/a.jpg.
     */
    public static final String dcimPath = "/" + Environment.DIRECTORY_DCIM.toLowerCase(Locale.ROOT);
    public static final String picturesPath = "/" + Environment.DIRECTORY_PICTURES.toLowerCase(Locale.ROOT);
    public static final String downloadsPath = "/" + Environment.DIRECTORY_DOWNLOADS.toLowerCase(Locale.ROOT);
    public static final String documentsPath = "/" + Environment.DIRECTORY_DOCUMENTS.toLowerCase(Locale.ROOT);
    /**
     * Videos whose lowercased path starts with this system root path are left out.
     */
    public static final String rootPath = Environment.getRootDirectory().toString().toLowerCase(Locale.ROOT);

    /**
     * The query methods read columns by index, so order matters: 0 id, 1 file path, 2 date added,
     * 3 date modified, 4 mime type, 5 display name.
     */
    public static final String[] projection = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME };

    /**
     * Breadth-first walk from dir that collects regular files and skips any directory whose name
     * contains .thumbnails. Directories that cannot be listed are passed over. An exception is
     * logged and ends the walk with the files found so far.
     */
    public static ArrayList listFilesRecursively(File dir) {
        ArrayList result = new ArrayList();
        try {
            Queue queue = new LinkedList();
            queue.add(dir);
            while (!queue.isEmpty()) {
                File currentDir = (File) queue.poll();
                File[] children = currentDir.listFiles();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        File child = children[i];
                        if (child.isDirectory()) {
                            String name = child.getName();
                            if (!name.contains(".thumbnails")) {
                                queue.add(child);
                            }
                        } else if (child.isFile()) {
                            result.add(child);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BaseApplication.logException("MediaStoreDataModel.getAllDCIMFiles", e);
        }
        return result;
    }

    /**
     * Collects video files, judged by extension, from the movies folder and recursively from DCIM.
     * Either folder is created when absent, and files without an extension are skipped.
     */
    public static ArrayList getVideoFiles() {
        ArrayList result = new ArrayList();

        File moviesDir = AppDirectories.moviesDir;
        if (!moviesDir.exists()) {
            moviesDir.mkdirs();
        }

        for (Object a : AppDirectories.listAllFiles(moviesDir)) {
            File file = (File) a;
            String ext = AppUtils.getExtension(file);
            if (ext != null) {
                if (Video.getByExtension(ext) != null) {
                    result.add(file);
                }
            }
        }

        File dcimDir = AppDirectories.dcimDir;
        if (!dcimDir.exists()) {
            dcimDir.mkdirs();
        }

        for (Object a : listFilesRecursively(dcimDir)) {
            File file = (File) a;
            String ext = AppUtils.getExtension(file);
            if (ext != null) {
                if (Video.getByExtension(ext) != null) {
                    result.add(file);
                }
            }
        }

        return result;
    }

    public static ArrayList getItems(boolean disableGif, boolean synchronous, AlbumViewModel command) {
        // Once loaded, or while a load runs, the current cache is returned as is, which may still
        // be empty during the first load.
        if (loaded.get() || loading.get()) {
            return cachedItems;
        } else {
            // A synchronous call reloads on the caller's thread. Otherwise a LoadImagesTask thread
            // is started and the not-yet-filled cache is returned at once.
            if (synchronous) {
                reloadImages(command, disableGif);
                return cachedItems;
            }

            new Thread(new LoadImagesTask(command, disableGif)).start();
            return cachedItems;
        }
    }

    /**
     * Finds item in the cache and returns the next one, wrapping to the start: with 3 items, index
     * 2 yields index 0. Returns null when the item is absent or the cache is empty.
     */
    public static MediaItem getNextItem(MediaItem item) {
        synchronized (cachedItems) {
            // Returns cachedItems itself, and may start a background load if nothing has been
            // loaded yet.
            ArrayList items = getItems(false, false, null);
            int size = items.size();
            for (int i = 0; i < size; i++) {
                MediaItem item1 = (MediaItem) cachedItems.get(i);
                if (item1.equals(item)) {
                    return (MediaItem) cachedItems.get((i + 1) % size);
                }
            }
            return null;
        }
    }

    /**
     * Adds a MediaItem for each image row whose path lies in a well-known folder or on an SD card.
     * Each matched path is removed from files, so only disk files the media store lacks remain.
     */
    public static void queryImageMedia(Uri uri, ArrayList files, ArrayList result) {
        Cursor cursor = null;
        try {
            ArrayList sdCards = ExternalStorageInfo.getSdCardPaths();
            cursor = BaseApplication.instance.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(1);
                        long id = cursor.getLong(0);
                        Uri originUri = ContentUris.withAppendedId(uri, id);
                        int dateAdded = cursor.getInt(2);
                        int dateModified = cursor.getInt(3);
                        // The later of added and modified time becomes the item's time: added 1000
                        // and modified 1200 gives 1200.
                        int dateOriginal = Math.max(dateAdded, dateModified);
                        String mimeType = cursor.getString(4);

                        boolean important = false;
                        try {
                            // only media from well-known folders or from removable storage is taken
                            String lowerPath = path.toLowerCase(Locale.ROOT);
                            if (lowerPath.contains(dcimPath) ||
                                    lowerPath.contains(picturesPath) ||
                                    lowerPath.contains(documentsPath) ||
                                    lowerPath.contains(downloadsPath) ||
                                    lowerPath.contains("/screencapture") ||
                                    lowerPath.contains("/screenshots") ||
                                    lowerPath.contains("/whatsapp/media/")) {
                                important = true;
                            } else {
                                // SD card prefixes are compared case-insensitively; a path
                                // matching none of them is skipped.
                                if (!TextUtils.isEmpty(lowerPath)) {
                                    if (!sdCards.isEmpty()) {
                                        for (int i = 0, count = sdCards.size(); i < count; i++) {
                                            String sdCardPath = (String) sdCards.get(i);
                                            if (sdCardPath != null && lowerPath.startsWith(sdCardPath.toLowerCase(Locale.ROOT))) {
                                                important = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            if (important) {
                                // Images are built with the video flag fixed to false rather than
                                // derived from the mime type.
                                result.add(new MediaItem(originUri, cursor.getString(5), false, dateOriginal, mimeType));
                                // File equality compares paths, so this drops the disk entry found
                                // under the same path string.
                                files.remove(new File(path));
                            }
                        } catch (Exception e) {
                            // entries that cannot be examined are skipped
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Works like queryImageMedia but keeps every video row except those under the system root
     * directory, with no folder filter. An exception on any row leaves the method after the cursor
     * is closed.
     */
    public static void queryVideoMedia(Uri uri, ArrayList files, ArrayList result) {
        Cursor cursor = null;
        try {
            cursor = BaseApplication.instance.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String path = cursor.getString(1);
                        long id = cursor.getLong(0);
                        Uri originUri = ContentUris.withAppendedId(uri, id);
                        int dateAdded = cursor.getInt(2);
                        int dateModified = cursor.getInt(3);
                        if (!path.toLowerCase(Locale.getDefault()).startsWith(rootPath)) {
                            result.add(new MediaItem(originUri, cursor.getString(5), true, Math.max(dateAdded, dateModified), cursor.getString(4)));
                            files.remove(new File(path));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    public static boolean reloadImages(AlbumViewModel appendCommand, boolean disableGif) {
        // Returns false without work when another reload holds the flag. compareAndSet tests and
        // sets in one step, so two threads cannot both scan.
        if (!loading.compareAndSet(false, true)) {
            return false;
        } else {
            try {
                if (appendCommand != null) {
                    // Posts true to the view model so the screen can show loading.
                    appendCommand.loading.postValue(loading.get());
                }

                ArrayList result = new ArrayList();

                ArrayList images = new ArrayList();

                File dcimDir = AppDirectories.dcimDir;
                if (!dcimDir.exists()) {
                    dcimDir.mkdirs();
                }

                for (Object a : listFilesRecursively(dcimDir)) {
                    File file = (File) a;
                    String ext = AppUtils.getExtension(file);
                    if (ext != null) {
                        if (Image.getByExtension(ext) != null) {
                            images.add(file);
                        }
                    }
                }

                // External and then internal tables feed the same result, each crossing matched
                // files off images.
                queryImageMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images, result);
                queryImageMedia(MediaStore.Images.Media.INTERNAL_CONTENT_URI, images, result);

                // files found on disk that remain in the list after the media store queries
                for (int i = 0, count = images.size(); i < count; i++) {
                    File file = (File) images.get(i);
                    if (!file.isDirectory()) {
                        if (!file.getName().startsWith(".")) {
                            // Non-hidden files still listed were not matched by the media store,
                            // so they are submitted to the system scanner.
                            MediaScannerConnection.scanFile(BaseApplication.instance, new String[]{file.getAbsolutePath()}, null, new MediaScanListener());
                        }
                    }
                }

                // disableGif skips the whole video pass, so no video items are added.
                if (!disableGif) {
                    ArrayList videos = getVideoFiles();
                    queryVideoMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos, result);
                    queryVideoMedia(MediaStore.Video.Media.INTERNAL_CONTENT_URI, videos, result);

                    // files found on disk that remain in the list after the media store queries
                    for (int i = 0, count = videos.size(); i < count; i++) {
                        File file = (File) videos.get(i);
                        if (!file.isDirectory()) {
                            if (!file.getName().startsWith(".")) {
                                MediaScannerConnection.scanFile(BaseApplication.instance, new String[]{file.getAbsolutePath()}, null, new MediaScanListener());
                            }
                        }
                    }
                }

                try {
                    // Sorts newest first through MediaItem.compareTo. A sort failure is reported,
                    // and the unsorted result is still cached.
                    Collections.sort(result);
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportException(e, "MediaStoreDataModel:reloadImages", "exception when sorting!", true);
                }
                // The cache is refilled under the same monitor getNextItem holds, so readers there
                // never see a half-filled list.
                synchronized (cachedItems) {
                    cachedItems.clear();
                    cachedItems.addAll(result);
                }
            } finally {
                // Runs even on failure, so loaded becomes true and later getItems calls return the
                // cache instead of scanning again.
                loaded.set(true);
                loading.set(false);
                if (appendCommand != null) {
                    appendCommand.loading.postValue(loading.get());
                }
            }
            return true;
        }
    }
}
